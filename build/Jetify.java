/*
 * Rewrites class files in place so that old support-library names become their AndroidX names.
 * Each folder argument is walked, and every .class file whose bytes mention android/support/ is
 * run through ASM with a prefix remapper and then overwritten; other files are left untouched. The
 * table is ordered: the first prefix that matches wins.
 */
import java.nio.file.*;
import java.util.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Rewrites android.support references in class files under a folder to their AndroidX names, as the
 * Android build's jetifier does: the SmartRefreshLayout AARs on Maven Central still name the old
 * support library. Run by build/android-res.sh on the unpacked AAR classes.
 */
public class Jetify {
    public static void main(String[] args) throws Exception {
        Map<String, String> map = new HashMap<>();
        String[][] pairs = {
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
            {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
            {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
            {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
            {"android/support/v4/view/", "androidx/core/view/"},
            {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
            {"android/support/v4/app/", "androidx/fragment/app/"},
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        };
        Remapper remapper = new Remapper() {
            @Override public String map(String name) {
                // First matching prefix wins, so ViewPager must come before the broader
                // android/support/v4/view/ entry; e.g. android/support/v4/view/ViewCompat becomes
                // androidx/core/view/ViewCompat, while unmatched names come back unchanged.
                for (String[] p : pairs) if (name.startsWith(p[0])) return p[1] + name.substring(p[0].length());
                return name;
            }
        };
        for (String dir : args) {
            try (var files = Files.walk(Paths.get(dir))) {
                for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    byte[] in = Files.readAllBytes(f);
                    // ISO-8859-1 turns each byte into one char, so this finds the ASCII name in
                    // the raw constant pool without decoding errors.
                    if (!new String(in, "ISO-8859-1").contains("android/support/")) continue;
                    // Flags 0 keep the input's frames and stack sizes instead of recomputing them.
                    ClassWriter w = new ClassWriter(0);
                    new ClassReader(in).accept(new ClassRemapper(w, remapper), 0);
                    Files.write(f, w.toByteArray());
                }
            }
        }
    }
}
