/*
 * Installs itself as the process-wide default uncaught-exception handler. On a crash it can append
 * a plain-text report to a per-day file: the time, the app's package and version, device build
 * fields, the thread and the stack trace. Outside debug mode it then starts a chosen activity and
 * kills its own process; in debug mode it passes the crash to the handler that was default before.
 * An instance comes from getInstance, setSingleInstance or Builder.build, and init must run first
 * because every file, intent and dialog method reads the Context it stores. The same report
 * directory feeds listCrashFiles and showSelectCrashFileDialog, which hand a picked file to
 * sendCrashFileToMailBox.
 */
package com.velravik.common.exception.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.velravik.common.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * 用于捕获未知异常，并保存异常信息到文件 在{SDCard}/{packagename}/Crash目录下
 */

public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * 邮件标题
     */
    private static final String MAIL_SUBJECT = "崩溃记录";
    /**
     * 收件人地址
     */
    private static final String DEFAULT_MAIL_ADDRESS = "crash-report@mail.example";
    /**
     * Folder name placed after the package-name folder, giving {storage root}/{package}/Crash.
     */
    private static final String CRASH_DIR = "Crash";
    private static final String SUFFIX = ".txt";

    /**
     * Used for the readable time line inside each report; file names use a date-only pattern
     * instead.
     */
    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object to another thread.
     */
    private static volatile CrashExceptionHandler instance;

    /**
     * The handler that was default when init ran; debug mode forwards crashes to it, and it is
     * null if none was installed.
     */
    private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;
    /**
     * Null until init runs; getSaveDirPath then returns null, while saveExceptionInfoToFile reads
     * it directly, so init must come first.
     */
    private Context mContext;
    /**
     * 是否为debug模式 默认false
     */
    private boolean mDebug;
    /**
     * 是否直接发送崩溃记录到邮箱 默认false
     */
    private boolean mSendMail = false;
    /**
     * 是否保存崩溃记录到本地文件 默认false
     */
    private boolean mSaveToFile = false;

    private String mMailAddress;
    /**
     * Activity started after a non-debug crash; when null, the process is killed without starting
     * anything.
     */
    private Class<?> jumpActivitCls;

    private CrashExceptionHandler() {
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two racing
     * threads from both constructing one. The instance it creates is not installed until init is
     * called on it.
     */
    public static CrashExceptionHandler getInstance() {
        if (instance == null) {
            synchronized (CrashExceptionHandler.class) {
                if (instance == null) {
                    instance = new CrashExceptionHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces the shared instance, for example with one from Builder.build, so later getInstance
     * calls return that object.
     */
    public static void setSingleInstance(CrashExceptionHandler crashExceptionHandler) {
        instance = crashExceptionHandler;
    }

    /**
     * Reads the previous default before replacing it, so the chain to the earlier handler is kept
     * for debug mode.
     */
    public void init(Context context) {
        this.mContext = context;
        mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void setSendMail(boolean sendMail) {
        mSendMail = sendMail;
    }

    public void setMailAddress(String mailAddress) {
        this.mMailAddress = mailAddress;
    }

    public void setJumpActivitCls(Class<?> jumpActivitCls) {
        this.jumpActivitCls = jumpActivitCls;
    }

    public Class<?> getJumpActivityCls() {
        return jumpActivitCls;
    }

    public void setSaveToFile(boolean saveToFile) {
        mSaveToFile = saveToFile;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (!mDebug) {//不是Debug模式
            if (mSaveToFile) {
                saveExceptionInfoToFile(thread, ex);
            }
            jumpTargetActivity(jumpActivitCls);
            // Ends the app's own process, so nothing after this runs and the previous handler is
            // never called outside debug mode.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            if (mSaveToFile) {
                saveExceptionInfoToFile(thread, ex);
            }
            if (mDefaultExceptionHandler != null) {
                mDefaultExceptionHandler.uncaughtException(thread, ex);
            }
        }
    }

    /**
     * 保存异常信息到文件
     */
    public void saveExceptionInfoToFile(Thread thread, Throwable ex) {
        StringBuilder strBuilder = new StringBuilder();
        // One timestamp feeds the readable time, the raw milliseconds and the file name's date, so
        // a report always lands in the file for the day it shows.
        long time = System.currentTimeMillis();
        strBuilder.append("Time:" + formatTime(time, FORMAT_DATE_TIME));
        strBuilder.append("\n");
        strBuilder.append("Time:" + time);
        strBuilder.append("\n");

        PackageManager packageManager = mContext.getPackageManager();
        // A NameNotFoundException only drops the app section; the device and thread sections and
        // the stack trace are still written.
        try {
            PackageInfo pInfo = packageManager.getPackageInfo
                    (mContext.getPackageName(), 0);
            strBuilder.append("----------------------------");
            strBuilder.append("\n");
            strBuilder.append("App name:");
            strBuilder.append(mContext.getApplicationInfo().loadLabel(packageManager));
            strBuilder.append("\n");
            strBuilder.append("Package name:");
            strBuilder.append(pInfo.packageName);
            strBuilder.append("\n");
            strBuilder.append("Version Name:");
            strBuilder.append(pInfo.versionName);
            strBuilder.append("\n");
            strBuilder.append("Version code:");
            strBuilder.append(pInfo.versionCode);
            strBuilder.append("\n");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        strBuilder.append("----------------------------");
        strBuilder.append("\n");
        strBuilder.append("Name:");
        strBuilder.append(Build.MODEL);
        strBuilder.append("\n");
        strBuilder.append("Brand:");
        strBuilder.append(Build.BRAND);
        strBuilder.append("\n");
        strBuilder.append("Broad:");
        strBuilder.append(Build.BOARD);
        strBuilder.append("\n");
        strBuilder.append("FingerPrint:");
        strBuilder.append(Build.FINGERPRINT);
        strBuilder.append("\n");
        strBuilder.append("Host:");
        strBuilder.append(Build.HOST);
        strBuilder.append("\n");
        strBuilder.append("Version:");
        strBuilder.append(Build.VERSION.RELEASE);
        strBuilder.append("\n");
        strBuilder.append("----------------------------");
        strBuilder.append("\n");
        strBuilder.append("Thread name:");
        strBuilder.append(thread.getName());
        strBuilder.append("\n");
        strBuilder.append("Thread id:");
        strBuilder.append(thread.getId());
        strBuilder.append("\n");
        strBuilder.append("-------------------------------");
        strBuilder.append("\n");
        // Null when there is no context directory or the file could not be created; the report is
        // then dropped without any other output.
        File file = getCrashFile(time);
        if (file == null) {//无法创建异常信息文件
            return;
        }
        try {
            // Opened in append mode, so every crash on the same day accumulates in one file.
            FileWriter fileWrite = new FileWriter(file, true);//不清空之前的异常数据
            PrintWriter writer = new PrintWriter(fileWrite);

            // The length is checked after opening, so a non-empty file already holds an earlier
            // report and four newlines separate the new one from it.
            if (file.length() != 0) {//如果文件中存在前面的异常数据，先写入空行再写入新的异常数据
                writer.append("\n");
                writer.append("\n");
                writer.append("\n");
                writer.append("\n");
            }
            writer.append(strBuilder.toString());
            // The stack trace goes through the same writer, right after the header text.
            ex.printStackTrace(writer);
            // Closing flushes the PrintWriter's buffer; without it the text might not reach the
            // file before the process is killed.
            writer.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取SD卡目录下保存Crash信息的目录路径
     */
    @SuppressLint("NewApi")
    private String getSaveDirPath() {
        // Uses external storage when it is mounted or not removable, giving {external
        // root}/{package}/Crash, otherwise {internal files dir}/{package}/Crash. The mkdirs result
        // is ignored, so the path is returned even when the directory could not be made, and
        // callers then see file creation fail.
        String saveDirPath = null;
        if (mContext != null) {
            if (Environment.getExternalStorageState().equals
                    (Environment.MEDIA_MOUNTED) || !Environment.isExternalStorageRemovable()) {//有外部存储卡
                saveDirPath = Environment.getExternalStorageDirectory().getAbsoluteFile
                        () + File
                        .separator + mContext
                        .getPackageName() + File
                        .separator + CRASH_DIR;
            } else {//无外部存储卡
                saveDirPath = mContext.getFilesDir().getAbsolutePath() + File
                        .separator +
                        mContext.getPackageName() + File
                        .separator + CRASH_DIR;
            }
            File saveDir = new File(saveDirPath);
            if (!saveDir.exists() || !saveDir.isDirectory()) {
                saveDir.mkdirs();
            }
        }

        return saveDirPath;
    }

    /**
     * 格式化时间转换成字符串
     */
    private String formatTime(long millisecond, String formatting) {
        // A fresh SimpleDateFormat per call means no formatter instance is shared between threads;
        // it uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(formatting);
        return sdf.format(new Date(millisecond));
    }

    /**
     * 获取当前异常信息文件
     */
    private File getCrashFile(long currentTime) {
        String dirPath = getSaveDirPath();
        File saveFile = null;
        if (dirPath != null) {
            // One file per calendar day: every crash that day is written to the same
            // yyyy-MM-dd.txt.
            saveFile = new File(dirPath, formatTime(currentTime, "yyyy-MM-dd") + SUFFIX);
            if (!saveFile.exists() || !saveFile.isFile()) {
                try {
                    // Returns false without error if the file already appeared; an IOException
                    // turns the result into null.
                    saveFile.createNewFile();
                } catch (IOException e) {
                    saveFile = null;
                }
            }

        }
        return saveFile;
    }

    /**
     * 跳转到指定Activity ，关闭等于重启当前App
     */
    private void jumpTargetActivity(Class<?> cls) {
        // NEW_TASK is required when starting from a non-activity context, and CLEAR_TASK removes
        // the existing task so the target becomes its root. The resolveActivity check skips the
        // start when no component matches instead of throwing ActivityNotFoundException.
        if (cls != null) {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setClass(mContext, cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(intent);
            }

        }

    }

    /**
     * 跳转到Email界面，发送崩溃记录
     */
    public void sendCrashFileToMailBox(File crashFile) {
        // Builds an ACTION_SEND intent whose subject is the app label followed by the subject
        // constant. It starts only when crashFile is non-null and some app can handle the intent;
        // the file is attached as a file Uri.
        if (mContext != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getApplicationInfo().loadLabel
                    (mContext
                            .getPackageManager()) + MAIL_SUBJECT);
            intent.putExtra(Intent.EXTRA_TEXT, "*************崩溃记录,见附件,崩溃说明请在下方补充***************");
            // Falls back to the default recipient constant when setMailAddress was never called or
            // was given null.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mMailAddress != null ? mMailAddress : DEFAULT_MAIL_ADDRESS});// 设置的收件人，否则默认收件人
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (crashFile != null) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(crashFile));
                intent.setType("text/plain");
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(intent);
                }
            }

        }

    }

    /**
     * 获取当前崩溃文件列表
     */
    public ArrayList<String> listCrashFiles() {
        // Returns bare file names, not paths, in the order File.list gives them. The list is empty
        // when there is no context, no directory, or list returns null. It is never null, and
        // getSaveDirPath may create the directory as a side effect.
        String dirPath = getSaveDirPath();
        ArrayList<String> filesNameList = new ArrayList<>();
        if (dirPath != null) {
            File fileSaveDir = new File(dirPath);
            if (fileSaveDir.exists() && fileSaveDir.isDirectory()) {
                String[] filesStr = fileSaveDir.list();
                if (filesStr != null) {
                    filesNameList.addAll(Arrays.asList(filesStr));
                }
            }

        }
        return filesNameList;
    }

    /**
     * 显示选择崩溃文件记录
     */
    public void showSelectCrashFileDialog(final Activity activity) {
        ArrayList<String> fileNameList = listCrashFiles();
        if (fileNameList != null && fileNameList.size() > 0) {
            AlertDialog.Builder selectDialog = new AlertDialog.Builder(activity);
            selectDialog.setTitle(R.string.select_crash_file);
            final String[] fileNameArr = new String[fileNameList.size()];
            fileNameList.toArray(fileNameArr);
            selectDialog.setItems(fileNameArr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes the same array the dialog shows, so the position maps straight
                    // to a name.
                    String sendFileName = fileNameArr[which];

                    // The path is rebuilt at click time; a file deleted since the dialog opened
                    // gets the not-exist toast instead of a send.
                    File sendFile = new File(getSaveDirPath(), sendFileName);
                    if (sendFile.exists() && sendFile.isFile()) {
                        sendCrashFileToMailBox(sendFile);
                    } else {
                        Toast.makeText(activity, R.string.file_not_exist, Toast.LENGTH_LONG).show();
                    }
                    dialog.dismiss();
                }
            });
            selectDialog.create().show();

        } else {
            Toast.makeText(activity, R.string.without_crash_file, Toast.LENGTH_LONG)
                    .show();
        }

    }

    /**
     * Collects settings and then build makes a new handler rather than the shared one. init
     * installs it as the default handler immediately; pass it to setSingleInstance if getInstance
     * should return it too.
     */
    public static class Builder {
        private Context context;
        private boolean debug = false;
        private boolean sendMail = false;
        private boolean saveToFile = false;
        private String mailAddress;
        private Class<?> jumpActivityCls;

        public Builder(Context context) {
            this.context = context;

        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setSendMail(boolean sendMail) {
            this.sendMail = sendMail;
            return this;
        }

        public Builder setMailAddress(String mailAddress) {
            this.mailAddress = mailAddress;
            return this;
        }

        public Builder setJumpActivityCls(Class<?> cls) {
            this.jumpActivityCls = cls;
            return this;
        }

        public Builder setSaveToFile(boolean saveToFile) {
            this.saveToFile = saveToFile;
            return this;
        }

        public CrashExceptionHandler build() {
            CrashExceptionHandler crashHandler = new CrashExceptionHandler();
            // Installation happens before the flags are copied, so a crash during these few setter
            // calls would run with the defaults, where debug is false.
            crashHandler.init(context);
            crashHandler.setDebug(this.debug);
            crashHandler.setSendMail(sendMail);
            crashHandler.setMailAddress(mailAddress);
            crashHandler.setJumpActivitCls(jumpActivityCls);
            crashHandler.setSaveToFile(saveToFile);
            return crashHandler;
        }

    }
}
