package com.elvator.tools.tasks;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvator.common.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GetTaskDescRequest implements IPhoneCheckRequest {

    private final File localFile = new File(Environment.getExternalStorageDirectory(),
            "elvator/autocheckconfiguration.dat");
    private final File versionFile = new File(Environment.getExternalStorageDirectory(),
            "elvator/autocheckconfiguration.ver");
    private final TaskDescCommParam mParam;

    public GetTaskDescRequest(Context context) {
        this.mParam = TaskDescCommParam.newInstance(context);
    }

    private String getHttpResponse(HttpRequestBase request) {
        String result = null;
        try {
            HttpParams params = new BasicHttpParams();
            HttpClient httpClient = new DefaultHttpClient(params);
            HttpResponse response = httpClient.execute(request);
            result = EntityUtils.toString(response.getEntity());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private List<IndependentTask> getInstallTasks() {
        GetTaskDescResponse response = this.doInBackground();
        if (null != response && 200 == response.getCode()) {
            String json = response.getObject();
            if (!TextUtils.isEmpty(json)) {
                GetTaskDescResponse.ResultObjec resultObjec =
                        JSON.parseObject(json, GetTaskDescResponse.ResultObjec.class);
                GetTaskDescResponse.ResultTasksList installerTasksList =
                        JSON.parseObject(resultObjec.getInstallerTasks(),
                                GetTaskDescResponse.ResultTasksList.class);
                return installerTasksList.getTasks();
            }
        }
        return null;
    }

    private int getLastVersionCode() {
        int versionCode = -1;
        String result = getHttpResponse(getVersionRequest());
        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject = JSON.parseObject(result);
            versionCode = jsonObject.getIntValue("result");
            if (localFile.exists()) {
                localFile.setLastModified(System.currentTimeMillis());
            }
        }
        return versionCode;
    }

    /**
     * 获取任务配置数据，本地缓存有效时直接读取缓存，否则向服务器请求
     */
    public GetTaskDescResponse doInBackground() {
        int localVersion = -1, versionCode = 0;
        if (versionFile.exists()) {
            try {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(versionFile));
                String line = bufferedReader.readLine();
                bufferedReader.close();
                localVersion = Integer.valueOf(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        long lastModified = localFile.lastModified();
        if (localFile.exists()) {
            if (System.currentTimeMillis() > lastModified &&
                    (System.currentTimeMillis() - lastModified) < 1000 * 60 * 60 * 24) {
                //判断时间间隔是否小于一天
                //一天之内沿用本地记录的版本号
                versionCode = localVersion;
            } else {
                versionCode = getLastVersionCode();
            }
            if (localVersion >= versionCode) {
                try {
                    BufferedReader bufferedReader = new BufferedReader(new FileReader(localFile));
                    StringBuilder stringBuffer = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    bufferedReader.close();
                    return JSON.parseObject(stringBuffer.toString(), GetTaskDescResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        //本地配置不可用，获取新的配置数据
        if(versionCode<=0||localVersion>=versionCode){
            versionCode = getLastVersionCode();
        }
        String result = getHttpResponse(getDataRequest());
        GetTaskDescResponse response;
        if (!TextUtils.isEmpty(result)) {
            response = JSON.parseObject(result, GetTaskDescResponse.class);
            if (response != null) {
                try {
                    if (!localFile.getParentFile().exists()) {
                        localFile.getParentFile().mkdirs();
                    }
                    FileWriter fileWriter = new FileWriter(localFile);
                    fileWriter.append(result);
                    fileWriter.flush();
                    fileWriter.close();
                    FileWriter versionWriter = new FileWriter(versionFile);
                    versionWriter.append(String.valueOf(Math.max(versionCode, localVersion)));
                    versionWriter.flush();
                    versionWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }
            else{
                response = new GetTaskDescResponse();
                response.setCode(1500);
                response.setResult("JSON解析出错");
            }
        } else {
            response = new GetTaskDescResponse();
            response.setCode(1500);
            response.setResult("网络异常！");
        }
        return response;
    }

    public List<IndependentTask> getAllTasks() {
        GetTaskDescResponse response = doInBackground();
        if (200 == response.getCode()) {
            String json = response.getObject();
            if (!TextUtils.isEmpty(json)) {
                List<IndependentTask> tasks = new ArrayList<IndependentTask>();
                GetTaskDescResponse.ResultObjec resultObjec =
                        JSON.parseObject(json, GetTaskDescResponse.ResultObjec.class);
                GetTaskDescResponse.ResultTasksList installerTasksList =
                        JSON.parseObject(resultObjec.getInstallerTasks(),
                                GetTaskDescResponse.ResultTasksList.class);
                GetTaskDescResponse.ResultTasksList settingTasksList =
                        JSON.parseObject(resultObjec.getSettingTasks(),
                                GetTaskDescResponse.ResultTasksList.class);
                GetTaskDescResponse.ResultTasksList systemManagerTasksList =
                        JSON.parseObject(resultObjec.getSystemManagerTasks(),
                                GetTaskDescResponse.ResultTasksList.class);
                tasks.addAll(installerTasksList.getTasks());
                tasks.addAll(settingTasksList.getTasks());
                tasks.addAll(systemManagerTasksList.getTasks());
                return tasks;
            }
        }
        return null;
    }

    @Override
    public HttpRequestBase getDataRequest() {
        HttpPost httpPost = new HttpPost("http://adapter.example/adapter/queryinfo.do");
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("manufacture", mParam.getManufacture()));
        parameters.add(new BasicNameValuePair("product", mParam.getProduct()));
        parameters.add(new BasicNameValuePair("installerVC", String.valueOf(mParam.getInstallerVersion())));
        parameters.add(new BasicNameValuePair("settingVC", String.valueOf(mParam.getSettingsVersion())));
        parameters.add(new BasicNameValuePair("systemManagerVC", String.valueOf(mParam.getSystemManagerVersion())));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return httpPost;
    }

    public IndependentTask getInstallTask() {
        IndependentTask installTask = null;
        try {
            String manufacture = DeviceInfo.getManufacturer();
            if (manufacture.startsWith("Xiaomi") || manufacture.startsWith("HUAWEI") || manufacture.startsWith("OPPO") || manufacture.startsWith("HONOR")) {
                List<IndependentTask> tasks = getInstallTasks();
                IndependentTask independentTask;
                if (tasks != null) {
                    for (IndependentTask task : tasks) {
                        if (task.getLoopId() == 4) {
                            independentTask = JSON.parseObject(JSON.toJSONString(task), IndependentTask.class);
                            independentTask.getTaskItems().remove(0);
                            installTask = independentTask;
                            break;
                        }
                    }
                }
                if (installTask == null) {
                    independentTask =
                            JSON.parseObject(JSON.toJSONString(tasks.get(0)), IndependentTask.class);
                    independentTask.getTaskItems().remove(0);
                    installTask = independentTask;
                }
            }
        } catch (Throwable t) {
            // 任何异常都视为没有可用的安装任务
        }
        return installTask;
    }

    @Override
    public HttpRequestBase getVersionRequest() {
        HttpGet httpGet = new HttpGet("http://adapter.example/adapter/queryversion.do");
        return httpGet;
    }

}
