package com.talmerex.robrtc.base;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

/**
 * Base of the older screens: the subclass inflates its binding in getBinding() and hands in its
 * presenter; the hooks then run in the order initParam, initView, bindData.
 */
public abstract class BaseActivity<VB extends ViewBinding, P extends BasePresent> extends AppCompatActivity {

    protected VB binding;
    protected P present;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
        binding = getBinding();
        setContentView(binding.getRoot());
        present = getPresent();
        initParam();
        initView();
        bindData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public abstract VB getBinding();

    public abstract P getPresent();

    protected abstract void initParam();

    protected abstract void initView();

    protected abstract void bindData();
}
