/*
 * Base for compound views: every constructor leads to the three-argument one, which inflates
 * getLayoutId() into this layout and then calls init, while setOnClickListener(id) sends a child's
 * clicks to onClick.
 */
package com.obraren.callshow.base.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 组合控件基类：把 getLayoutId() 填充到自身，再调用 init
 */
public abstract class BaseConstraintLayout extends ConstraintLayout {

    public BaseConstraintLayout(Context context) {
        this(context, null);
    }

    public BaseConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the inflated views become children of this layout and a merge
        // root works.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        // This runs inside the superclass constructor, before subclass field initializers, and
        // those initializers would overwrite any value assigned here.
        init(context, attrs);
    }

    public abstract int getLayoutId();

    public abstract void init(Context context, AttributeSet attrs);

    public abstract void onClick(int id);

    public void setOnClickListener(int id) {
        View view = findViewById(id);
        // An id that is not in the layout is ignored silently.
        if (view != null) {
            view.setOnClickListener(v -> onClick(v.getId()));
        }
    }
}
