/*
 * Shows one titled group of tasks as rows inflated into a LinearLayout, each with a title, a coin
 * reward and an action button. The group title comes from the taskTitle XML attribute, and setData
 * rebuilds the rows and then shows the group. Clicking an unfinished task hands it to
 * OnTaskClickListener with a callback; when the caller reports true, only that row's button
 * changes to done, without rebuilding the list.
 */
package com.obraren.callshow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.annimon.stream.function.BooleanConsumer;
import com.obraren.callshow.R;
import com.obraren.callshow.base.base.BaseConstraintLayout;
import com.obraren.callshow.bean.TaskData;

import java.util.List;

/**
 * 任务中心的一组任务（新手任务、日常任务、限时任务）
 */
public class TaskView extends BaseConstraintLayout {

    private TextView mTvTitle;
    private LinearLayout mLlTasks;
    private OnTaskClickListener mOnTaskClickListener;

    public TaskView(Context context) {
        super(context);
    }

    public TaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_task;
    }

    @Override
    public void init(Context context, AttributeSet attrs) {
        mTvTitle = findViewById(R.id.tv_task_group_title);
        mLlTasks = findViewById(R.id.ll_task_list);
        // When created from code attrs is null; no taskTitle is found and the title is left empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TaskView);
        mTvTitle.setText(a.getString(R.styleable.TaskView_taskTitle));
        a.recycle();
    }

    @Override
    public void onClick(int id) {
    }

    public void setOnTaskClickListener(OnTaskClickListener listener) {
        mOnTaskClickListener = listener;
    }

    /**
     * 空列表（含请求失败）保留当前显示的任务
     */
    public void setData(List<TaskData.TaskInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Cleared first so repeated setData calls replace the rows instead of appending.
        mLlTasks.removeAllViews();
        for (TaskData.TaskInfo info : list) {
            // Inflated with the parent but not attached, so the row gets the parent's layout
            // params and is added explicitly below.
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_task, mLlTasks, false);
            ((TextView) item.findViewById(R.id.tv_task_title)).setText(info.getTitle());
            ((TextView) item.findViewById(R.id.tv_task_coin)).setText("+" + info.getCoin() + "金币");
            TextView btn = item.findViewById(R.id.btn_task);
            updateButton(btn, info);
            btn.setOnClickListener(v -> {
                // A done task is ignored here as well as by the disabled button.
                if (info.isDone() || mOnTaskClickListener == null) {
                    return;
                }
                mOnTaskClickListener.onTaskClick(info, done -> {
                    if (done) {
                        // Changes only this local object and this button; the next setData
                        // replaces both.
                        info.setState(1);
                        updateButton(btn, info);
                    }
                });
            });
            mLlTasks.addView(item);
        }
        // Shown only after rows exist; empty input leaves the visibility as it was.
        setVisibility(View.VISIBLE);
    }

    /**
     * A done task gets the finished text, a disabled button and half opacity.
     */
    private void updateButton(TextView btn, TaskData.TaskInfo info) {
        btn.setText(info.isDone() ? "已完成" : "去完成");
        btn.setEnabled(!info.isDone());
        btn.setAlpha(info.isDone() ? 0.5f : 1f);
    }

    public interface OnTaskClickListener {
        /**
         * The consumer is called with true to mark the task done in this view.
         */
        void onTaskClick(TaskData.TaskInfo info, BooleanConsumer consumer);
    }
}
