/*
 * Sends task reports and reward-doubling requests through RequestUtil and reduces each reply to a
 * single value for the caller's callback.
 */
package com.obraren.callshow.manager;

import com.annimon.stream.function.BooleanConsumer;
import com.annimon.stream.function.Consumer;
import com.obraren.callshow.base.base.BaseModel;
import com.obraren.callshow.bean.TaskData;
import com.obraren.callshow.consts.UrlConsts;
import com.obraren.callshow.util.RequestUtil;

/**
 * 任务中心的任务上报和奖励翻倍
 */
public class TaskManager {

    /**
     * 上报完成的任务；失败或服务端报错时回调 null，consumer 可为 null
     */
    public static void uploadTaskData(int type, long value, Consumer<TaskData.CompleteInfo> consumer) {
        RequestUtil.post(UrlConsts.URL_UPLOAD_TASK, TaskData.CompleteData.class, params -> {
            params.put("type", type);
            params.put("value", value);
        }, result -> {
            if (consumer != null) {
                // An empty result and a reply whose isFailure() is true both reach consumer as
                // null; only a successful reply passes its CompleteInfo on.
                consumer.accept(result.filter(data -> !data.isFailure()).map(TaskData.CompleteData::getData).orElse(null));
            }
        });
    }

    /**
     * 按任务奖励的金币记录翻倍，结果回调是否成功
     */
    public static void getTaskDoubleCoin(TaskData.CompleteInfo info, BooleanConsumer consumer) {
        RequestUtil.post(UrlConsts.URL_TASK_DOUBLE_COIN, BaseModel.class,
                params -> params.put("coinDetailId", info.getCoinDetailId()),
                result -> {
                    if (consumer != null) {
                        // true only when a reply arrived and it is not marked as a failure.
                        consumer.accept(result.map(data -> !data.isFailure()).orElse(false));
                    }
                });
    }
}
