/*
 * Keeps process-wide state in static fields with plain getters and setters: ring download status,
 * the new-tag tip, coin values, new and returning user flags, the coin-claim dialog state and the
 * alarm turn counter. No shown code persists these fields, so they start from their declared
 * defaults each time the class is loaded. Only two accessors do more than read or write a field.
 * The new-tag getter is also gated by the store-check flag. The turn-duration methods derive a
 * length in milliseconds from VIDEO_MAX_LENGTH and a turn index.
 */
package com.obraren.callshow.base.manager;

public class ConfigManager {

    /// ======= 铃声

    /**
     * 铃声是否下载完成
     */
    private static boolean isRingDone = false;
    /**
     * 来电秀界面是否显示新标签
     */
    private static boolean isShowNewRedTips = false;

    public static boolean isIsRingDone() {
        return isRingDone;
    }

    public static void setIsRingDone(boolean isRingDone) {
        ConfigManager.isRingDone = isRingDone;
    }

    /**
     * True only when the new-tag flag is set and store-check hiding is off; for example,
     * isShowNewRedTips true with isStoreCheckHide true yields false.
     */
    public static boolean isIsShowNewRedTips() {
        return isShowNewRedTips && !isStoreCheckHide;
    }

    public static void setIsShowNewRedTips(boolean isShowNewRedTips) {
        ConfigManager.isShowNewRedTips = isShowNewRedTips;
    }


    /// =========== 新用户金币

    /**
     * 今日金币值，供前端直接显示
     */
    private static long todayCoin = 0;

    /**
     * 原来的金币
     */
    private static long firstCoin = 0;

    public static long getTodayCoin() {
        return todayCoin;
    }

    public static void setTodayCoin(long todayCoin) {
        ConfigManager.todayCoin = todayCoin;
    }

    public static long getFirstCoin() {
        return firstCoin;
    }

    public static void setFirstCoin(long firstCoin) {
        ConfigManager.firstCoin = firstCoin;
    }

    /**
     * 是否第一次获取金币
     */
    private static boolean isFirstCoin = false;
    /**
     * 是否第一次设置金币
     */
    private static boolean isFirstSetCoin = false;
    /**
     * 商店审核是否隐藏商店和入口，false展示，true 隐藏
     */
    private static boolean isStoreCheckHide = false;

    public static boolean isIsFirstCoin() {
        return isFirstCoin;
    }

    public static void setIsFirstCoin(boolean isFirstCoin) {
        ConfigManager.isFirstCoin = isFirstCoin;
    }

    public static boolean isIsFirstSetCoin() {
        return isFirstSetCoin;
    }

    public static void setIsFirstSetCoin(boolean isFirstSetCoin) {
        ConfigManager.isFirstSetCoin = isFirstSetCoin;
    }

    public static boolean isIsStoreCheckHide() {
        return isStoreCheckHide;
    }

    /**
     * Setting this to true also hides the new-tag tip through isIsShowNewRedTips, even when that
     * tip's own flag is still true.
     */
    public static void setIsStoreCheckHide(boolean isStoreCheckHide) {
        ConfigManager.isStoreCheckHide = isStoreCheckHide;
    }

    public static boolean isIsNewUser() {
        return isNewUser;
    }

    public static void setIsNewUser(boolean isNewUser) {
        ConfigManager.isNewUser = isNewUser;
    }

    public static boolean isIsUserReturn() {
        return isUserReturn;
    }

    public static void setIsUserReturn(boolean isUserReturn) {
        ConfigManager.isUserReturn = isUserReturn;
    }

    public static int getUserReturnCoin() {
        return userReturnCoin;
    }

    public static void setUserReturnCoin(int userReturnCoin) {
        ConfigManager.userReturnCoin = userReturnCoin;
    }

    /**
     * 是否新用户 true 新用户
     */
    private static boolean isNewUser = false;

    /**
     * 是否回归用户 true 回归用户
     */
    private static boolean isUserReturn = false;

    /**
     * 回归用户配置的金币值
     */
    private static int userReturnCoin = 0;

    public static boolean isIsDialogShowing() {
        return isDialogShowing;
    }

    public static void setIsDialogShowing(boolean isDialogShowing) {
        ConfigManager.isDialogShowing = isDialogShowing;
    }

    /**
     * 领取金币时的弹窗显示状态，false表示没显示，true表示显示
     */
    private static boolean isDialogShowing = false;



    /// ================ 闹钟部分

    /**
     * 总回合数
     */
    public static final int TOTAL_TURN = 3;


    /**
     * 当前响闹轮数
     */
    private static int curTurn = 0;

    public static int getCurTurn() {
        return curTurn;
    }

    /**
     * No range check is made here, so callers can store values outside 0 to TOTAL_TURN - 1.
     */
    public static void setCurTurn(int curTurn) {
        ConfigManager.curTurn = curTurn;
    }

    /**
     * 视频最大时长。单位：毫秒
     */
    public static final long VIDEO_MAX_LENGTH = 8000L;

    /**
     * Values for the turnType argument of the two-argument getTurnDuration; any value other than
     * RING is handled the same as NORMAL.
     */
    public interface TurnType {
        int NORMAL = 0;
        int RING = 1;
    }

    /**
     * Turns 0, 1 and 2 give 8000, 10000 and 12000 ms, adding 2000 per turn; any other index,
     * including TOTAL_TURN (3) or a negative one, gives 0.
     */
    public static long getTurnDuration(int turn) {
        switch (turn) {
            case 0:
                return VIDEO_MAX_LENGTH;
            case 1:
                return VIDEO_MAX_LENGTH + 2000;
            case 2:
                return VIDEO_MAX_LENGTH + 4000;
            default:
                return 0;
        }
    }

    /**
     * For NORMAL this matches the one-argument form; for RING, turns 1 and 2 both give 15000 ms,
     * while turn 0 stays 8000 whatever the type.
     */
    public static long getTurnDuration(int turn, int turnType) {
        switch (turn) {
            case 0:
                return VIDEO_MAX_LENGTH;
            case 1:
                return (turnType == TurnType.RING) ? VIDEO_MAX_LENGTH + 7000 : VIDEO_MAX_LENGTH + 2000;
            case 2:
                return (turnType == TurnType.RING) ? VIDEO_MAX_LENGTH + 7000 : VIDEO_MAX_LENGTH + 4000;
            default:
                return 0;
        }
    }
}
