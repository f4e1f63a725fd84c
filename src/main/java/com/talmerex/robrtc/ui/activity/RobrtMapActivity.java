/*
 * Shows a grid map loaded from app assets as an image that can be panned and pinch-zoomed, and
 * converts taps into world coordinates. initView reads the map metadata and the PGM image, then
 * fits the bitmap centered on screen through an image matrix. It hands that same Matrix instance
 * to the touch handler. The scale listener and the touch listener both change the shared matrix,
 * and savedMatrix and start hold the snapshot each one-finger drag is measured from. On release,
 * the inverse of the view's image matrix maps the touch back to bitmap pixels, which the metadata
 * origin and resolution turn into metres for logging.
 */
package com.talmerex.robrtc.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.talmerex.robrtc.base.BaseActivity;
import com.talmerex.robrtc.base.BasePresent;
import com.talmerex.robrtc.databinding.ActivityRobrtMapBinding;
import com.talmerex.robrtc.utils.MapMetadata;
import com.talmerex.robrtc.utils.PgmLoader;
import com.talmerex.robrtc.utils.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;

public class RobrtMapActivity extends BaseActivity<ActivityRobrtMapBinding, BasePresent> {

    /**
     * Copy of the matrix taken at finger-down, or when a pinch drops to one finger; the drag
     * offset is applied on top of it.
     */
    Matrix savedMatrix = new Matrix();
    /**
     * Screen point the current drag is measured from, paired with savedMatrix.
     */
    PointF start = new PointF();
    private int imageWidth, imageHeight;
    /**
     * These bounds apply only to the matrix's X scale when a pinch changes it; the initial fit
     * scale set in initView is not clamped to them.
     */
    float minScale = 1f;     // 最小缩放限制
    float maxScale = 5f;     // 最大缩放（防止放太大）
    float currentScale = 1f;
    private MapMetadata metadata;
    private Bitmap mapBitmap;
    /**
     * Scratch buffer reused by onScale to read the nine matrix entries without allocating on every
     * scale event.
     */
    float[] matrixValues = new float[9];

    /**
     * Launcher that passes no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RobrtMapActivity.class);
        context.startActivity(intent);
    }

    @Override
    public ActivityRobrtMapBinding getBinding() {
        return ActivityRobrtMapBinding.inflate(getLayoutInflater());
    }

    @Override
    public BasePresent getPresent() {
        return new BasePresent();
    }

    @Override
    protected void initParam() {

    }

    @Override
    protected void initView() {

        try {
            InputStream yamlStream = getAssets().open("jueying.yaml");
            this.metadata = MapMetadata.fromYaml(yamlStream);
            yamlStream.close();

            InputStream mapStream = getAssets().open("jueying.pgm");
            mapBitmap = PgmLoader.loadPgmToImageView(mapStream);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Dimensions come from the decoded bitmap, so the pixel bounds in the tap check match the
        // image exactly.
        imageWidth = mapBitmap.getWidth();
        imageHeight = mapBitmap.getHeight();

        // 初始适配：居中 + 适当缩放，确保完整显示
        Matrix matrix = new Matrix();
        // The full screen size is used as the view size when fitting the map.
        float viewWidth = ScreenUtils.getScreenWidth(getApplicationContext());
        float viewHeight = ScreenUtils.getScreenHeight(getApplicationContext());

        // The smaller of the two ratios is used so the whole map fits. Example: a 1080x1920 screen
        // and a 400x800 map give min(2.7, 2.4) = 2.4, so the image is 960x1920 with dx =
        // (1080-960)/2 = 60 and dy = 0.
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        float dx = (viewWidth - imageWidth * scale) / 2f;
        float dy = (viewHeight - imageHeight * scale) / 2f;

        // Scale comes first and the translation is post-applied in screen space, so the centering
        // offset is not itself scaled.
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        binding.ivMap.setImageMatrix(matrix);
        // MATRIX scale type makes the ImageView draw with the supplied matrix instead of fitting
        // the image itself.
        binding.ivMap.setScaleType(ImageView.ScaleType.MATRIX);
        binding.ivMap.setImageBitmap(mapBitmap);

        // The same Matrix object is passed on, so gestures start from the fitted position.
        setupTouchHandler(binding.ivMap, matrix, mapBitmap.getWidth(), mapBitmap.getHeight(), metadata);
    }

    /**
     * 设置触摸处理器（支持拖拽和点击）
     */
    private void setupTouchHandler(ImageView imageView, Matrix matrix,
                                   int mapWidth, int mapHeight, MapMetadata metadata) {
        ScaleGestureDetector scaleDetector = new ScaleGestureDetector(
                imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    // The factor is clamped so the resulting scale lands exactly on minScale or
                    // maxScale. Example: at scale 4, a raw factor of 1.5 would give 6, which is
                    // above 5, so the factor becomes 1.25. The matrix is post-scaled about the
                    // gesture focus, so the point under the fingers stays in place.
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // 1. 获取当前矩阵中的缩放值
                        matrix.getValues(matrixValues);
                        float currentScale = matrixValues[Matrix.MSCALE_X]; // 获取当前缩放比例

                        // 2. 计算预期新比例
                        float scaleFactor = detector.getScaleFactor();
                        float newScale = currentScale * scaleFactor;

                        // 3. 限制缩放范围
                        if (newScale < minScale) {
                            scaleFactor = minScale / currentScale; // 调整scaleFactor，使新比例等于minScale
                        } else if (newScale > maxScale) {
                            scaleFactor = maxScale / currentScale; // 调整scaleFactor，使新比例等于maxScale
                        }

                        // 4. 应用调整（后乘）
                        matrix.postScale(scaleFactor, scaleFactor,
                                detector.getFocusX(), detector.getFocusY());
                        imageView.setImageMatrix(matrix);
                        return true;
                    }
                });
        // Every event goes to the scale detector first. The listener then handles drag and tap
        // itself and returns true so it keeps receiving the whole gesture.
        imageView.setOnTouchListener((v, event) -> {
            // 关键：让 ScaleGestureDetector 处理多指事件
            scaleDetector.onTouchEvent(event);

            // While two fingers are down, only the detector acts. When one finger lifts, the
            // snapshot and start point are reset to the remaining finger, so the next one-finger
            // move does not jump by the distance between the fingers.
            if (event.getPointerCount() == 2) {
                if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                    // ACTION_POINTER_UP still counts the lifting pointer, so if index 0 is leaving
                    // the remaining finger is at index 1, and the other way round.
                    int keep = event.getActionIndex() == 0 ? 1 : 0;
                    savedMatrix.set(matrix);
                    start.set(event.getX(keep), event.getY(keep));
                }
                return true;
            }

            switch (event.getActionMasked()) {
                // Each new gesture takes the current matrix, including any zoom, as its drag
                // baseline.
                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(matrix);
                    start.set(event.getX(), event.getY());
                    break;
                // Every final release is converted as a tap at its screen point, whether or not
                // the finger moved.
                case MotionEvent.ACTION_UP:
                    handleClickToMapCoord(event.getX(), event.getY(), mapWidth, mapHeight, metadata);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Moves are ignored while the detector is mid-pinch, so panning and zooming
                    // don't both write the matrix.
                    if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                        float dx = event.getX() - start.x;
                        float dy = event.getY() - start.y;
                        // The drag is rebuilt from the snapshot taken at finger-down, or when a
                        // pinch drops back to one finger, using the total offset. Example: down at (100,100) and now at (130,90) gives a
                        // translation of (30,-10), so small steps never accumulate.
                        matrix.set(savedMatrix);
                        matrix.postTranslate(dx, dy);
                        imageView.setImageMatrix(matrix);
                    }
                    break;
            }
            return true;
        });
    }

    /**
     * 将屏幕点击坐标转换为地图坐标
     */
    private void handleClickToMapCoord(float screenX, float screenY,
                                       int mapWidth, int mapHeight, MapMetadata metadata) {
        Matrix inverseMatrix = new Matrix();
        // The inverse of the view's image matrix maps a screen point back into bitmap pixel
        // coordinates.
        binding.ivMap.getImageMatrix().invert(inverseMatrix);

        float[] mapPoint = new float[]{screenX, screenY};
        inverseMatrix.mapPoints(mapPoint);

        // Casting truncates toward zero, so values between -1 and 0 become pixel 0 and pass the
        // bounds check.
        int pixelX = (int) mapPoint[0];
        int pixelY = (int) mapPoint[1];

        // Taps that fall outside the bitmap produce no output.
        if (pixelX >= 0 && pixelX < mapWidth && pixelY >= 0 && pixelY < mapHeight) {
            double mapX = metadata.originX + pixelX * metadata.resolution;
            // Image rows run top-down while map Y grows upward, so the row is flipped. Example:
            // with 400 rows, origin Y of -10 and resolution 0.05, pixelY 0 gives -10 + 399*0.05 =
            // 9.95 m.
            double mapY = metadata.originY + (mapHeight - 1 - pixelY) * metadata.resolution;

            String message = String.format(
                    "Pixel: (%d, %d)\nMap: (%.3f, %.3f) m",
                    pixelX, pixelY, mapX, mapY
            );

            Log.d("MapCoord", message);
        }
    }

    @Override
    protected void bindData() {

    }
}
