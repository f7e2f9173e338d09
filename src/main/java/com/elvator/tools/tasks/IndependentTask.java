/*
 * Runs an ordered list of GenericTaskItem steps against the current Activity and a SpeakManager,
 * with execute() choosing one of several strategies from loopId, prepareId, the task's group and
 * desc. Every strategy walks taskItems in order and keeps the index of the first failing item in a
 * local errorIndex. Each item then decides through canExecuteWhileError whether it still runs
 * after that failure, and items that succeed are followed by their delayAfterRun pause. The loop
 * strategies block in looping or loopingOnlyOnce on a one-shot CountDownLatch held in a field,
 * which another thread releases through signalLoopTaskComplete. gotoInstall reads an APK's package
 * and version to decide whether it should be installed.
 */
package com.elvator.tools.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.accessibility.CmdNode;
import com.elvator.accessibility.TaskType;
import com.elvator.common.DeviceInfo;
import com.elvator.common.SpeakManager;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class IndependentTask {

    /**
     * Ordered steps; the batch strategy excludes the last element while grouping and runs it only
     * after every branch is handled.
     */
    private List<GenericTaskItem> taskItems = new ArrayList<>();

    /**
     * Fields marked serialize=false are runtime state that fastjson leaves out when it writes this
     * task; mCheckState is only stored and returned here.
     */
    @JSONField(serialize=false)
    private int mCheckState = 0;

    /**
     * Latch for the wait in progress in looping or loopingOnlyOnce; it is non-null only during
     * that wait, which is how signalLoopTaskComplete tells whether anyone is waiting.
     */
    @JSONField(serialize=false)
    private CountDownLatch mCountDownLatch = null;
    /**
     * Result passed to signalLoopTaskComplete, written before the latch is counted down so the
     * waiting thread reads it after await returns.
     */
    @JSONField(serialize=false)
    private int mLoopResult = 0;

    /**
     * 如果该任务是一个循环轮询任务，则为该参数赋值
     */
    private int loopId = 0;

    /**
     * 循环任务中执行后需要等待循环结果的任务项索引
     */
    private int loopItemIndex=0;

    /**
     * 等待超时时间（毫秒）
     */
    private long waitTime=0;

    /**
     * A value from 30 to 50 selects the run-once preparation path in execute(), and it is also the
     * key for the prepared flag kept by Conditions.
     */
    private int prepareId=0;

    /**
     * Looked up through Conditions.getGroupIdByTaskId to pick the install strategy in execute().
     */
    private int taskId=0;

    private boolean ignoreCheckState = false;

    private String desc;

    /**
     * Set through setActivity and passed to every item run and Conditions check; gotoInstall takes
     * its PackageManager from it.
     */
    @JSONField(serialize=false)
    private Activity activity;

    public IndependentTask() {
    }

    public IndependentTask(int taskId, String desc) {
        this.desc = desc;
        this.taskId = taskId;
    }

    /**
     * Sleeps for the item's delayAfterRun milliseconds, skipping waitingForActivityUntilTimeout
     * items entirely; zero or negative delays skip the sleep, and an interrupt only ends the sleep
     * early and is logged.
     */
    private void delayIfNeed(GenericTaskItem taskItem) {
        if (taskItem.getType() != TaskType.waitingForActivityUntilTimeout) {
            int delay = taskItem.getDelayAfterRun();
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Items up to and including the first scrollBackwardUntil form beforeList, and a copy of that
     * item retyped to scrollForward becomes the scroll command. Each later scrollBackwardUntil
     * starts a new branch, keyed by the key-node text of the branch's first performActionWithNode
     * or ifThenElse item. For [A, S, P(key X), B, S, C(ifThenElse, key Y), Last] this gives
     * beforeList [A, S] and branches X→[P, B] and Y→[C]. Returns false only before any item has
     * run.
     */
    private boolean executeBatchTask(SpeakManager speakManager) {
        List<GenericTaskItem> beforeList = new ArrayList<>();
        Map<String, List<GenericTaskItem>> branchTaskMap = new HashMap<>();
        boolean collectBefore=true;
        String lastKey = null;
        List<GenericTaskItem> beforeNestedBranchList = new ArrayList<>();
        List<CmdNode> cmdNodeList = new ArrayList<>();
        GenericTaskItem mCmdForwardItem=null;
        for (int i = 0; i < taskItems.size()-1; i++) {
            GenericTaskItem taskItem = taskItems.get(i);
            TaskType taskType = taskItem.getType();
            if (collectBefore) {
                beforeList.add(taskItem);
                if (taskType == TaskType.scrollBackwardUntil) {
                    // The JSON round trip builds a separate object, so retyping it leaves the
                    // original item in beforeList unchanged.
                    mCmdForwardItem = JSON.parseObject(JSON.toJSONString(taskItem), GenericTaskItem.class);
                    mCmdForwardItem.setType(TaskType.scrollForward);
                    collectBefore = false;
                }
            } else {
                if (taskType == TaskType.scrollBackwardUntil) {
                    if (lastKey != null) {
                        // Closes the current branch; a branch whose items produced no key is never
                        // put in the map, so it is dropped.
                        branchTaskMap.put(lastKey, beforeNestedBranchList);
                    }
                    beforeNestedBranchList = new ArrayList<>();
                    lastKey = null;
                    continue;
                } else {
                    // Only the first keyed item of a branch sets the key, and items before it
                    // still join the branch list.
                    if (lastKey == null) {
                        if (taskType == TaskType.performActionWithNode) {
                            CmdNode cmdNode = JSON.parseObject(taskItem.getParameter(), CmdNode.class);
                            lastKey = cmdNode.keyNode().getText();
                            cmdNodeList.add(cmdNode);
                        } else if (taskType == TaskType.ifThenElse) {
                            CmdNode cmdNode = JSON.parseObject(taskItem.getCondItem().getParameter(), CmdNode.class);
                            lastKey = cmdNode.keyNode().getText();
                            cmdNodeList.add(cmdNode);
                        }
                    }
                    beforeNestedBranchList.add(taskItem);
                }
            }
            // Putting the same list again on each pass keeps the map entry in step as items are
            // added. A later branch with the same key text replaces the earlier list, while both
            // CmdNodes stay in cmdNodeList.
            if (lastKey != null) {
                branchTaskMap.put(lastKey, beforeNestedBranchList);
            }
        }

        // An empty or null reply to this first query of all branch nodes ends the batch with false
        // before anything runs.
        String nodeliststr = speakManager.requestJsonQuery(JSON.toJSONString(cmdNodeList));
        if (!TextUtils.isEmpty(nodeliststr)) {
            int errorIndex=-1;
            for (int i = 0; i < beforeList.size(); i++) {
                GenericTaskItem taskItem = beforeList.get(i);
                // The lead-in runs once, in order, under the same first-failure rule as the other
                // strategies.
                if (taskItem.canExecuteWhileError(errorIndex)) {
                    int r = taskItem.execute(activity, speakManager, loopId);
                    if (r == -1) {
                        if (errorIndex == -1) {
                            errorIndex=i;
                            taskItem.isExecuteSuccess(i);
                        }
                    } else {
                        delayIfNeed(taskItem);
                    }
                }
            }
            // Each round asks which keys are present now; a null parse result is treated as no
            // keys.
            while (true) {
                List<String> keyList = JSON.parseArray(speakManager.requestJsonQuery(JSON.toJSONString(cmdNodeList)), String.class);
                if (keyList == null) {
                    keyList = new ArrayList<>();
                }
                for (String key : keyList) {
                    List<GenericTaskItem> nestedBranchList = branchTaskMap.get(key);
                    if (nestedBranchList != null) {
                        for (int i=0; i<nestedBranchList.size(); i++) {
                            GenericTaskItem taskItem = nestedBranchList.get(i);
                            if (taskItem.canExecuteWhileError(errorIndex)) {
                                int r = taskItem.execute(activity, speakManager, loopId);
                                if (r == -1) {
                                    if (errorIndex == -1) {
                                        // Branch failures are numbered after the lead-in, so a
                                        // failure at branch item 1 with a two-item lead-in gives
                                        // errorIndex 3. Every branch counts from the same offset.
                                        errorIndex = beforeList.size()+i;
                                        taskItem.isExecuteSuccess(errorIndex);
                                    }
                                } else {
                                    delayIfNeed(taskItem);
                                }
                            }
                        }

                        // Removes the handled branch's node so later queries no longer send it;
                        // only the first node with matching text is removed.
                        Iterator<CmdNode> iterator = cmdNodeList.iterator();
                        while (iterator.hasNext()) {
                            CmdNode cmdNode = iterator.next();
                            if (cmdNode.keyNode().getText().equals(key)) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }

                // Stops once every branch has run or the scroll-forward action returns non-zero;
                // otherwise it waits the scroll item's delay and queries again. The final task
                // item always runs at the end, and its result is ignored.
                if (cmdNodeList.isEmpty() || speakManager.requestJsonAction(JSON.toJSONString(mCmdForwardItem))!=0) {
                    //执行最后一个任务项
                    taskItems.get(taskItems.size()-1).execute(activity, speakManager, loopId);
                    return true;
                } else {
                    delayIfNeed(mCmdForwardItem);
                }
            }
        }
        return false;
    }

    /**
     * Runs the first item once. Then, for every .apk in a fixed folder under external storage that
     * gotoInstall approves, it replays the item list with item 0 replaced by an installDMApps item
     * for that file. A missing or unreadable folder makes list() return null, and the first item's
     * outcome is returned.
     */
    private boolean executeInstallDMApps(SpeakManager speakManager) {
        boolean isTaskExecuteSuccess=true;
        int errorIndex=-1;
        //先执行第一个任务项
        GenericTaskItem taskItem=taskItems.get(0);
        if (taskItem.canExecuteWhileError(errorIndex)) {
            int r = taskItem.execute(activity, speakManager, loopId);
            if (r == -1) {
                if (errorIndex == -1) {
                    // isExecuteSuccess decides whether the failure counts; here it receives
                    // errorIndex, which is still -1, rather than the item index.
                    isTaskExecuteSuccess = taskItem.isExecuteSuccess(errorIndex);
                }
            } else {
                delayIfNeed(taskItem);
            }
        }
        if (!isTaskExecuteSuccess) {
            return false;
        }
        File dMAppsFolder = new File(Environment.getExternalStorageDirectory(), "点明软件");
        String[] fileNameList = dMAppsFolder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String fileName) {
                return fileName.endsWith(".apk");
            }
        });
        if (fileNameList == null) {
            return isTaskExecuteSuccess;
        }
        for (String fileName : fileNameList) {
            File file = new File(dMAppsFolder, fileName);
            if (gotoInstall(getActivity(), file.getAbsolutePath())) {
                // Failure tracking restarts for each file; the outcome of the latest counted
                // failure across all files is what gets returned.
                int errorIndex2 = -1;
                for (int i = 0; i < taskItems.size(); i++) {
                    GenericTaskItem installTaskItem;
                    if (i == 0) {
                        //安装
                        installTaskItem=new GenericTaskItem(TaskType.installDMApps, file.getAbsolutePath());
                        // This 1000 ms pause applies only when the install step succeeds, through
                        // delayIfNeed.
                        installTaskItem.setDelayAfterRun(1000);
                    } else {
                        installTaskItem = taskItems.get(i);
                    }
                    if (installTaskItem.canExecuteWhileError(errorIndex2)) {
                        int r = installTaskItem.execute(activity, speakManager, loopId);
                        if (r == -1) {
                            if (errorIndex2== -1) {
                                isTaskExecuteSuccess = installTaskItem.isExecuteSuccess(i);
                                errorIndex2=i;
                            }
                        } else {
                            delayIfNeed(installTaskItem);
                        }
                    }
                }
            }
        }
        return isTaskExecuteSuccess;
    }

    /**
     * 循环执行任务项，直到判断条件成立
     * @return 始终返回 true
     */
    private boolean executeJudgeConditionLoopTask(SpeakManager speakManager) {
        int index;
        boolean isConditionFinished=false;
        // The whole list is run again on each pass. The flag is checked only between passes, so
        // the pass in which the condition becomes true still finishes.
        while (!isConditionFinished) {
            int errorIndex = -1;
            for (index = 0; index < taskItems.size(); index++) {
                GenericTaskItem taskItem = taskItems.get(index);
                if (taskItem.canExecuteWhileError(errorIndex)) {
                    //如果条件已经满足则未设置 isExecuteWhileTrue 标识的任务不执行
                    if (isConditionFinished && !taskItem.isExecuteWhileTrue()) {
                        continue;
                    }
                    int r = taskItem.execute(activity, speakManager, loopId);
                    // Turning success into -1 records the judgeCondition index as the first
                    // failure. Later items in that pass then run only if canExecuteWhileError
                    // allows it and they carry isExecuteWhileTrue.
                    if (taskItem.getType() == TaskType.judgeCondition) {
                        //条件成立时结束循环并按 -1 处理，否则按 0 处理
                        if (r == 0) {
                            r = -1;
                            isConditionFinished=true;
                        } else {
                            r = 0;
                        }
                    }
                    // After the designated item succeeds, the task blocks in looping for the
                    // outside result, and a failed wait there counts as this item failing.
                    if (r == 0 && index == loopItemIndex) {
                        r = looping(taskItem);
                    }
                    if (r == -1) {
                        if (errorIndex == -1) {
                            errorIndex = index;
                        }
                    } else {
                        delayIfNeed(taskItem);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Runs the list once. When the item at loopItemIndex succeeds, it waits once through
     * loopingOnlyOnce, where a received signal counts as failure and a timeout as success. The
     * result is isExecuteSuccess of the first failing item, or true.
     */
    private boolean executeLoopOnlyOnceTask(SpeakManager speakManager) {
        boolean isTaskExecuteSuccess=true;
        int errorIndex=-1;
        for (int i=0; i<taskItems.size(); i++) {
            GenericTaskItem taskItem = taskItems.get(i);
            if (taskItem.canExecuteWhileError(errorIndex)) {
                int r = taskItem.execute(activity, speakManager, loopId);
                if (r == 0 && i == loopItemIndex) {
                    r = loopingOnlyOnce(taskItem);
                }
                if (r == -1) {
                    if (errorIndex == -1) {
                        isTaskExecuteSuccess = taskItem.isExecuteSuccess(i);
                        errorIndex = i;
                    }
                } else {
                    delayIfNeed(taskItem);
                }
            }
        }
        return isTaskExecuteSuccess;
    }

    /**
     * 循环执行任务项，直到 loopId 对应的条件成立
     * @return 安装类任务出错时返回 false，否则返回 true
     */
    private boolean executeLoopTask(SpeakManager speakManager) {
        // Conditions.ifByID is checked before each pass, so a condition that is already true skips
        // the items and returns true at once.
        while (!Conditions.ifByID(activity, loopId)) {
            int index, errorIndex = -1;
            for (index = 0; index < taskItems.size(); index++) {
                GenericTaskItem taskItem = taskItems.get(index);
                if (taskItem.canExecuteWhileError(errorIndex)) {
                    int r = taskItem.execute(activity, speakManager, loopId);
                    if (r == 0 && index == loopItemIndex) {
                        r = looping(taskItem);
                    }
                    if (r == -1) {
                        if (errorIndex == -1) {
                            errorIndex = index;
                        }
                        // For loop ids that Conditions marks as install tasks, the first failure
                        // aborts with false instead of finishing the pass.
                        if (Conditions.isInstallTask(loopId)) {
                            return false;
                        }
                    } else {
                        delayIfNeed(taskItem);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Runs every item once, in order; the result is what isExecuteSuccess reports for the first
     * failing item, or true when none fails.
     */
    private boolean executeNormalTask(SpeakManager speakManager) {
        boolean isTaskExecuteSuccess=true;
        int errorIndex=-1;
        for (int i=0; i<taskItems.size(); i++) {
            GenericTaskItem taskItem = taskItems.get(i);
            if (taskItem.canExecuteWhileError(errorIndex)) {
                int r = taskItem.execute(activity, speakManager, loopId);
                if (r == -1) {
                    if (errorIndex == -1) {
                        isTaskExecuteSuccess = taskItem.isExecuteSuccess(i);
                        errorIndex = i;
                    }
                } else {
                    delayIfNeed(taskItem);
                }
            }
        }
        // For this one desc, the item outcomes are ignored and the live condition check decides
        // the result.
        if (TextUtils.equals("设置点明桌面", desc)) {
            return Conditions.ifByID(activity,8);
        }
        return isTaskExecuteSuccess;
    }

    /**
     * Runs the normal strategy only while Conditions reports prepareId as not prepared, and marks
     * it prepared only on success, so a failed preparation is tried again next time. The caller
     * always gets true.
     */
    private boolean executePrepareTask(SpeakManager speakManager) {
        if (!Conditions.isTaskPrepared(prepareId)) {
            if (executeNormalTask(speakManager)) {
                Conditions.setTaskPrepared(prepareId, true);
            }
        }
        return true;
    }

    public boolean addTaskItem(GenericTaskItem taskItem) {
        return taskItems.add(taskItem);
    }

    /**
     * Dispatch order matters: loopId > 0 wins over prepareId, and a prepareId from 30 to 50 wins
     * over the group and desc checks. When neither applies and the group is not 12, desc must be
     * non-null.
     */
    public boolean execute(SpeakManager speakManager) {
        if (loopId > 0) {
            if (loopId == 20) {
                return executeJudgeConditionLoopTask(speakManager);
            } else if (loopId == 19) {
                return executeLoopOnlyOnceTask(speakManager);
            } else {
                return executeLoopTask(speakManager);
            }
        } else if (prepareId >= 30 && prepareId <= 50) {
            //准备任务
            return executePrepareTask(speakManager);
        } else {
            if (Conditions.getGroupIdByTaskId(taskId) == 12) {
                return executeInstallDMApps(speakManager);
            } else if (desc.startsWith("全部") || desc.equals("忽略电池优化")) {
                // A batch that returns false has run no items, so falling through to
                // executeNormalTask never repeats one.
                if (executeBatchTask(speakManager)) {
                    return true;
                }
            }
            return executeNormalTask(speakManager);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public int getCheckState() {
        return mCheckState;
    }

    public String getDesc() {
        return desc;
    }

    public int getLoopId() {
        return loopId;
    }

    public int getLoopItemIndex() {
        return loopItemIndex;
    }

    public int getPrepareId() {
        return prepareId;
    }

    public int getTaskId() {
        return taskId;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes affect later runs.
     */
    public List<GenericTaskItem> getTaskItems() {
        return taskItems;
    }

    public long getWaitTime() {
        return waitTime;
    }

    public boolean isIgnoreCheckState() {
        return ignoreCheckState;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCheckState(int checkState) {
        mCheckState = checkState;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIgnoreCheckState(boolean ignoreCheckState) {
        this.ignoreCheckState = ignoreCheckState;
    }

    public void setLoopId(int loopId) {
        this.loopId = loopId;
    }

    public void setLoopItemIndex(int loopItemIndex) {
        this.loopItemIndex = loopItemIndex;
    }

    public void setPrepareId(int prepareId) {
        this.prepareId = prepareId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    /**
     * The given list is used by reference and becomes the list that execute walks.
     */
    public void setTaskItems(List<GenericTaskItem> taskItems) {
        this.taskItems = taskItems;
    }

    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
    }

    /**
     * 循环任务完成回调
     * @param loopId     循环任务ID
     * @param loopResult 循环任务结果
     */
    public void signalLoopTaskComplete(int loopId, int loopResult) {
        // Ignored unless a wait is in progress and the ids match, so early, late or unrelated
        // signals have no effect.
        if (mCountDownLatch != null && this.loopId == loopId) {
            this.mLoopResult = loopResult;
            mCountDownLatch.countDown();
        }
    }

    /**
     * Parses the APK at path through PackageParser by reflection to get its package name, then
     * compares its versionCode with an installed, enabled copy. Returns true when no enabled copy
     * exists or the installed versionCode is lower: installed 5 and file 7 give true, while 7 and
     * 7 give false. Any exception during reflection or parsing gives false.
     */
    private boolean gotoInstall(Context context, String path) {
        File sourceFile = new File(path);
        try {
            Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
            Class<?>[] typeArgs = new Class<?>[]{String.class};
            Object[] valueArgs = null;
            Object packageParser = null;
            Method pkgParserPkgMethod = null;
            Constructor<?> packageParserConstructor = null;
            // First tries a String constructor and the four-argument parsePackage; a
            // NoSuchMethodException leaves the constructor null, which selects the no-argument
            // form below.
            try {
                packageParserConstructor = packageParserClass.getConstructor(typeArgs);
                valueArgs = new Object[]{path};
                packageParser = packageParserConstructor.newInstance(valueArgs);
                DisplayMetrics mDisplayMetrics = new DisplayMetrics();
                mDisplayMetrics.setToDefaults();
                pkgParserPkgMethod = packageParserClass.getDeclaredMethod("parsePackage", File.class, String.class,
                        DisplayMetrics.class, int.class);
                valueArgs = new Object[]{sourceFile, path, mDisplayMetrics, 0};
            } catch (NoSuchMethodException e) {
                // 没有带路径参数的构造方法时，下面改用无参构造方法
            }

            if (packageParserConstructor == null) {
                packageParser = packageParserClass.getConstructor().newInstance();
                pkgParserPkgMethod = packageParserClass.getDeclaredMethod("parsePackage", File.class, int.class);
                valueArgs = new Object[]{sourceFile, 0};
            }
            Object pkgParserPkg = pkgParserPkgMethod.invoke(packageParser, valueArgs);
            if (null == pkgParserPkg) return false;
            Field appInfoFiled = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
            if (null == appInfoFiled.get(pkgParserPkg)) return false;
            ApplicationInfo info = (ApplicationInfo) appInfoFiled.get(pkgParserPkg);
            PackageManager pManager = context.getPackageManager();
            if (null == info) return false;

            String pkgName = info.packageName;
            PackageInfo foundPkgInstalledInfo = null;
            PackageInfo apkInfo = pManager.getPackageArchiveInfo(path,
                    PackageManager.GET_ACTIVITIES);

            if (null == apkInfo) return false;

            int uiPkgVersion = apkInfo.versionCode;
            // The two listed package names skip this block and reach the final false, so they are
            // never approved.
            if (!"com.elvator.phoneapp".equals(pkgName) && !"com.elvator.settings".equals(pkgName)) {
                List<PackageInfo> pkgList = context.getPackageManager().getInstalledPackages(0);
                for (PackageInfo pi : pkgList) {
                    if (pkgName.equals(pi.packageName)) {
                        // An installed but disabled copy is passed over, which counts the same as
                        // not installed.
                        if (DeviceInfo.isAppEnabled(context, pi.packageName)) {
                            foundPkgInstalledInfo = pi;
                            break;
                        }
                    }
                }
                if (foundPkgInstalledInfo != null) {
                    int foundPkgVersion = foundPkgInstalledInfo.versionCode;
                    if (foundPkgVersion < uiPkgVersion) {
                        return true;
                    }
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Waits up to waitTime ms for signalLoopTaskComplete. A signal carrying -1 gives 0, while any
     * other signalled result or a timeout gives -1. A waitTime of 0 or less, or an interrupt,
     * gives 0.
     */
    private int looping(GenericTaskItem taskItem) {
        int result = 0;
        if (waitTime > 0) {
            try {
                // The latch is stored in the field before await so the signal method can find it,
                // and it is cleared afterwards so late signals are ignored.
                mCountDownLatch = new CountDownLatch(1);
                if (mCountDownLatch.await(waitTime, TimeUnit.MILLISECONDS)) {
                    if (mLoopResult != -1) {
                        result = -1;
                    }
                } else {
                    result = -1;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mCountDownLatch = null;
        }
        return result;
    }

    /**
     * Any signal gives -1 whatever its result, a timeout gives 0, and a waitTime of 0 or less
     * returns 0 without waiting.
     */
    private int loopingOnlyOnce(GenericTaskItem taskItem) {
        int result = 0;
        if (waitTime > 0) {
            try {
                mCountDownLatch = new CountDownLatch(1);
                if (mCountDownLatch.await(waitTime, TimeUnit.MILLISECONDS)) {
                    result = -1;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mCountDownLatch = null;
        }
        return result;
    }
}
