package com.elvator.tools.tasks;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.elvator.accessibility.ActionType;
import com.elvator.accessibility.CmdAction;
import com.elvator.accessibility.CmdIfThen;
import com.elvator.accessibility.CmdNode;
import com.elvator.accessibility.IfCluster;
import com.elvator.accessibility.SingleTask;
import com.elvator.accessibility.TaskType;
import com.elvator.automationtools.AutomationApplication;
import com.elvator.common.DeviceInfo;
import com.elvator.common.FileDownloader;
import com.elvator.common.SpeakManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericTaskItem extends SingleTask {
	public static final PropertyFilter JSON_FILTER = new PropertyFilter() {
        @Override
        public final boolean apply(Object object, String name, Object value) {
            boolean has_value = false;

    		if (object instanceof GenericTaskItem) {
    			GenericTaskItem task = (GenericTaskItem)object;
    			if (TextUtils.equals(name, "executeWhileErrorIndexMin")) {
    				has_value = task.executeWhileErrorIndexMin != Integer.MAX_VALUE;
    			}
    			else if (TextUtils.equals(name, "categories")) {
    				has_value = !task.categories.isEmpty();
    			}
    			else if (TextUtils.equals(name, "flags")) {
    				has_value = (task.flags != -1);
    			}
    			else if (TextUtils.equals(name, "executeWhileTrue")) {
    				has_value = task.executeWhileTrue;
    			}
    			else if (TextUtils.equals(name, "thenItems")) {
    				has_value = !task.thenItems.isEmpty();
    			}
    			else if (TextUtils.equals(name, "elseItems")) {
    				has_value = !task.elseItems.isEmpty();
    			}
    			else {
    				has_value = true;
    			}
    		}
    		
            return has_value;
        }
	};
	
	public GenericTaskItem() {
		super();
	}
	
	public GenericTaskItem(TaskType type) {
		super(type);
	}
	
	public GenericTaskItem(TaskType type, String parameter) {
		super(type, parameter);
	}
	
	/**
	 * 点击使指定的Node
	 * @param nodeJson 	需要点击的Node
	 * @param idx 查找路径
	 * @return {@link GenericTaskItem}
	 */
	public static GenericTaskItem clickNode(String nodeJson, int... idx) {
		return clickNode(nodeJson, null, null, true, idx);
	}
	
	/**
	 * 点击父节点下的子节点
	 * @param parentJson 父节点
	 * @param childJson 子节点
	 * @param idx 查找路径
	 * @return GenericTaskItem
	 */
	public static GenericTaskItem clickNode(String parentJson, String childJson, int... idx) {
		CmdNode parentNode = JSON.parseObject(parentJson, CmdNode.class);
		parentNode.setChildCount(Integer.MAX_VALUE);
		parentNode.AddChild(JSON.parseObject(childJson, CmdNode.class));
		return clickNode(JSON.toJSONString(parentNode), null, null, true, idx);
	}
	
	/**
	 * 设置开关节点状态：节点已打勾时点击；assumeTrue为false时改为节点未打勾时点击。
	 * @param nodeJson 开关节点
	 * @param idx 查找路径
	 * @param assumeTrue 符合预期
	 * @param types typeID，用于覆盖判断
	 * @return GenericTaskItem
	 */
	public static GenericTaskItem clickSwitch(String nodeJson, int[] idx, boolean assumeTrue, int... types) {
		Map<IfCluster, String> ifClusters = new HashMap<IfCluster, String>();
		ifClusters.put(IfCluster.isChecked, "");

		return clickNode(nodeJson, ifClusters, idx, assumeTrue, types);
	}

	/**
	 * 点击指定的元素
	 * @param neededNode 需要点击的节点
	 * @param ifClusters 合并节点模板
	 * @param indexPath 路径
	 * @param assumed 预期的结果
	 * @param types  覆盖监视元素的类型判断
	 * @return GenericTaskItem
	 */
	public static GenericTaskItem clickNode(String neededNode, Map<IfCluster, String> ifClusters, int[] indexPath, boolean assumed, int... types) {
		GenericTaskItem genericTaskItem = new GenericTaskItem(TaskType.performActionWithNode);

		CmdNode cmdNode = JSON.parseObject(neededNode, CmdNode.class);
		CmdNode keyNode = cmdNode.keyNode();

		CmdIfThen cmdIfThen = new CmdIfThen();
		if (indexPath != null) {
			cmdIfThen.setIndexPath(indexPath);
		}

		keyNode.setCmdIfThen(cmdIfThen);

        CmdAction cmdAction = new CmdAction(ActionType.clickAction);
        if (types != null && types.length > 0) {
        	List<Integer> typeIdList = new ArrayList<Integer>();
	    	for (int i = 0; i < types.length; i++) {
	        	typeIdList.add(types[i]);
	    	}
	    	cmdAction.setParameters(JSON.toJSONString(typeIdList));
        }

        if (assumed) {
            // 需要的节点
            cmdIfThen.AddThenAction(cmdAction);
        } else {
        	cmdIfThen.AddElseAction(cmdAction);
        }
        // 节点匹配模板
        if (ifClusters != null) {
            cmdIfThen.setIfClusters(ifClusters);	
        }

		genericTaskItem.setParameter(JSON.toJSONString(cmdNode));
		
		return genericTaskItem;
	}
	
	/**
	 * 查找元素，如果找到就点击
	 * @param nodeJson	要查找的节点
	 * @param path 查找路径
	 * @return GenericTaskItem
	 */
	public static GenericTaskItem clickNodeIfExists(String nodeJson, int... path) {
		GenericTaskItem ifItem = judgeNodeExist(nodeJson);
		List<GenericTaskItem> thenItems = new ArrayList<GenericTaskItem>();
		thenItems.add(clickNode(nodeJson, path));
		
		return ifThenElse(ifItem, thenItems, null);
	}
	
	/**
	 * 向后滚动直到找到指定元素
	 * @param nodeJson	目标元素
	 */
	public static GenericTaskItem clickNodeIfExists(String nodeJson) {
		return new GenericTaskItem(TaskType.scrollBackwardUntil, nodeJson);
	}
	
	public static GenericTaskItem back() {
		GenericTaskItem genericTaskItem = new GenericTaskItem(TaskType.globalActionBack);
		genericTaskItem.setDelayAfterRun(500);
		return genericTaskItem;
	}
	
	public static GenericTaskItem waittingNode(String nodeJson, int msTimeout) {
		GenericTaskItem genericTaskItem = new GenericTaskItem(TaskType.waitingForNodeUntilTimeout);
				
		CmdNode waittingNode = JSON.parseObject(nodeJson, CmdNode.class);
		waittingNode.setMsTimeout(msTimeout);
		genericTaskItem.setParameter(JSON.toJSONString(waittingNode));
		
		return genericTaskItem; 
	}
	
	public static GenericTaskItem ifThenElse(GenericTaskItem cond,
			List<GenericTaskItem> thenItems, List<GenericTaskItem> elseItems) {
		GenericTaskItem task = new GenericTaskItem(TaskType.ifThenElse);
		task.setCondItem(cond);
		task.setDelayAfterRun(500);
		if (thenItems != null && !thenItems.isEmpty()) {
			task.setThenItems(thenItems);
		}
		if (elseItems != null && !elseItems.isEmpty()) {
			task.setElseItems(elseItems);
		}
		return task;
	}
	
	public static GenericTaskItem judgeCondition(String nodeJson, Map<IfCluster, String> ifClusters, int... rootPath) {
		GenericTaskItem genericTaskItem = new GenericTaskItem(TaskType.judgeCondition);

		CmdNode cmdNode = JSON.parseObject(nodeJson, CmdNode.class);
		CmdNode keyNode = cmdNode.keyNode();
		CmdIfThen cmdIfThen = new CmdIfThen();
		keyNode.setCmdIfThen(cmdIfThen);
		if (ifClusters != null) {
			cmdIfThen.setIfClusters(ifClusters);	
		}
		if (rootPath != null && rootPath.length > 0) {
			cmdIfThen.setIndexPath(rootPath);
		}

		genericTaskItem.setParameter(JSON.toJSONString(cmdNode));
		
		return genericTaskItem;
	}
	
	public static GenericTaskItem judgeNodeExist(String nodeJson) {
		return judgeCondition(nodeJson, null);
	}
	
	public static GenericTaskItem performNodeIfExists(String nodeJson) {
		GenericTaskItem ifItem = judgeNodeExist(nodeJson);
		List<GenericTaskItem> thenItems = new ArrayList<GenericTaskItem>();
		thenItems.add(new GenericTaskItem(TaskType.performActionWithNode, nodeJson));
		
		return ifThenElse(ifItem, thenItems, null);
	}
	
	public static GenericTaskItem scrollBackwardUntil(String nodeJson) {
		GenericTaskItem genericTaskItem = new GenericTaskItem(TaskType.scrollBackwardUntil);
		genericTaskItem.setParameter(nodeJson);
		genericTaskItem.setDelayAfterRun(500);
		return genericTaskItem;
	}
	
	public static GenericTaskItem setText(String nodeJson, String text) {
		GenericTaskItem genericTaskItem = new GenericTaskItem(TaskType.performActionWithNode);

		CmdNode cmdNode = JSON.parseObject(nodeJson, CmdNode.class);
		CmdIfThen cmdIfThen = new CmdIfThen();
		cmdNode.setCmdIfThen(cmdIfThen);
		CmdAction action = new CmdAction(ActionType.setText, text);
		cmdIfThen.AddThenAction(action);
		genericTaskItem.setParameter(JSON.toJSONString(cmdNode));
		
		return genericTaskItem;
	}
	
	public static GenericTaskItem swipeNode(String nodeJson, float xPercentage, float yPercentage, int swipeDir) {
		GenericTaskItem genericTaskItem = new GenericTaskItem(TaskType.performActionWithNode);
		
		CmdNode cmdNode = JSON.parseObject(nodeJson, CmdNode.class);
		CmdIfThen cmdIfThen = new CmdIfThen();
		cmdNode.setCmdIfThen(cmdIfThen);
		CmdAction action = new CmdAction(ActionType.swipeAction);
		action.setParameters(JSON.toJSONString(new float[] { xPercentage, yPercentage, swipeDir }));
		cmdIfThen.AddThenAction(action);
		genericTaskItem.setParameter(JSON.toJSONString(cmdNode));
		genericTaskItem.setDelayAfterRun(600);
		
		return genericTaskItem;
	}
	
	public static GenericTaskItem launchActivity(String activityName, String packageName, String action, String... categories) {
		GenericTaskItem task = new GenericTaskItem(TaskType.launchActivity);
		task.setAction(action);
		task.setClassName(activityName);
		task.setPkgName(packageName);
		if (categories != null) {
            for (String category : categories) {
                task.addCategory(category);
            }
        }
		task.setDelayAfterRun(1000);
		return task;
	}
	
	public static GenericTaskItem installDMApps(String preloadAppJson) {
		GenericTaskItem task = new GenericTaskItem(TaskType.installDMApps, preloadAppJson);
		task.setDelayAfterRun(500);
		return task;
	}
	
	public static GenericTaskItem launchActivity(String activityName, String packageName, int flags) {
		GenericTaskItem task = new GenericTaskItem(TaskType.launchActivity);
		task.setClassName(activityName);
		task.setPkgName(packageName);
		task.setFlags(flags);
		task.setDelayAfterRun(1000);
		return task;
	}
	
	public static GenericTaskItem launchActivity(String action) {
		GenericTaskItem task = new GenericTaskItem(TaskType.launchActivity);
		task.setAction(action);

		task.setDelayAfterRun(1000);
		return task;
	}
	
	private String action;
	private String scheme;
	private String ssp;
	private String pkgName;
	private String className;
	List<String> categories = new ArrayList<String>();
	int flags = -1;
	private String speakHint;
	
	int executeWhileErrorIndexMin = Integer.MAX_VALUE;
	boolean executeWhileTrue = false;
	
	private GenericTaskItem condItem;
	List<GenericTaskItem> thenItems = new ArrayList<GenericTaskItem>();
	List<GenericTaskItem> elseItems = new ArrayList<GenericTaskItem>();
	
	public void addCategory(String category) {
		this.categories.add(category);
	}
	
	public boolean canExecuteWhileError(int executeError) {
		return executeError < 0 || executeError > executeWhileErrorIndexMin;
	}
	
	public int execute(Activity context, SpeakManager talkService, int resultReceiver) {
		if (!TextUtils.isEmpty(speakHint)) {
			talkService.speakQueued(speakHint);
		}
		if (getType() == TaskType.ifThenElse) {
			return executeIfThenElse(context, talkService, resultReceiver);
		} else {
			return realExecute(context, talkService, resultReceiver);
		}
	}
	
	public String getAction() {
		return this.action;
	}
	
	public List<String> getCategories() {
		return this.categories;
	}
	
	public String getClassName() {
		return this.className;
	}
	
	public GenericTaskItem getCondItem() {
		return this.condItem;
	}
	
	public List<GenericTaskItem> getElseItems() {
		return this.elseItems;
	}
	
	public int getExecuteWhileErrorIndexMin() {
		return this.executeWhileErrorIndexMin;
	}
	
	public int getFlags() {
		return this.flags;
	}
	
	public String getPkgName() {
		return this.pkgName;
	}
	
	public String getScheme() {
		return this.scheme;
	}
	
	public String getSpeakHint() {
		return this.speakHint;
	}
	
	public String getSsp() {
		return this.ssp;
	}
	
	public List<GenericTaskItem> getThenItems() {
		return this.thenItems;
	}
	
	public boolean isExecuteSuccess(int errorCode) {
		return errorCode < 0
				|| getType() != TaskType.launchActivity
				&& getType() != TaskType.downloadInstall
				&& getType() != TaskType.suspendTouchExplore
				&& getType() != TaskType.resumeTouchExplore
				&& getType() != TaskType.performActionWithNode;
	}
	
	public boolean isExecuteWhileTrue() {
		return this.executeWhileTrue;
	}
	
	public void setAction(String action) {
		this.action = action;
	}
	
	public void setCategories(List<String> categories) {
		this.categories = categories;
	}
	
	public void setClassName(String className) {
		this.className = className;
	}
	
	public void setCondItem(GenericTaskItem condItem) {
		this.condItem = condItem;
	}
	
	public void setElseItems(List<GenericTaskItem> elseItems) {
		this.elseItems = elseItems;
	}
	
	public void setExecuteWhileErrorIndexMin(int executeWhileErrorIndexMin) {
		this.executeWhileErrorIndexMin = executeWhileErrorIndexMin;
	}
	
	public void setExecuteWhileTrue(boolean executeWhileTrue) {
		this.executeWhileTrue = executeWhileTrue;
	}
	
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
	
	public void setScheme(String scheme) {
		this.scheme = scheme;
	}
	
	public void setSpeakHint(String speakHint) {
		this.speakHint = speakHint;
	}
	
	public void setSsp(String ssp) {
		this.ssp = ssp;
	}
	
	public void setThenItems(List<GenericTaskItem> thenItems) {
		this.thenItems = thenItems;
	}
	
	public void addThenItem(GenericTaskItem item) {
		this.thenItems.add(item);
	}
	
	public void addElseItem(GenericTaskItem item) {
		this.elseItems.add(item);
	}
	
	private int executeAssociatedStart(Activity context) {
		ServiceConnection downloadDMAppServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, 
            		IBinder service) {
            }
        };
        
        try {
            context.bindService(new Intent("com.elvator.providers.downloads.AddMessionService"), downloadDMAppServiceConnection, 1);
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return 0;
	}
	
	private int executeClearDefaultLauncherTask(Activity context, SpeakManager talkService) {
		CharSequence launcherTitle = Conditions.getDefaultLauncherLabel(context);
		if (!TextUtils.isEmpty(launcherTitle) && !"Android系统".equals(launcherTitle)) {
			String deskTitle = "{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":-1,\"matcheWithEquals\":false,\"msTimeout\":0,\"needTryScroll\":false,\"text\":\"晨光桌面\"}".replace("晨光桌面", launcherTitle.toString());
			GenericTaskItem clickItem = clickNode(deskTitle, new int[] { -1 });
			return clickItem.execute(context, talkService, 0);
		}
		return 0;
	}

	private int executeDownloadInstall(Activity context, int typeId) {
		AutomationApplication application = (AutomationApplication)context.getApplication();

		String packageName = Conditions.getPkgNameByID(typeId);
		String apkName = Conditions.getApkNameByID(typeId);
		if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(apkName)) {
			return -1;
		}

		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost("http://www.market.example:8080/MarketSite/getfullurl.do");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("from", "desktop"));
		list.add(new BasicNameValuePair("package", packageName));
        try {
			post.setEntity(new UrlEncodedFormEntity(list));
			HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() == 200) {
            	DownloadInfo info = new DownloadInfo(context, typeId);
            	String json = EntityUtils.toString(response.getEntity());
            	JSONObject jObj = new JSONObject(json);
            	
        		info.mPkgName = packageName;
        		info.mDownloadFileName = apkName;
        		info.mFileMD5 = jObj.getString("fileMD5");
        		info.mFilePath = jObj.getString("filePath");
        		info.mFileSize = jObj.getLong("size");
        		String mirror = jObj.getString("mirror");
            	
        		
            	if (!TextUtils.isEmpty(info.mFilePath)) {
            		info.mDownloadUrl = mirror + URLEncoder.encode(info.mFilePath, "utf-8");
            		application.getHandler().obtainMessage(1000, info).sendToTarget();

            		String saveDir = Conditions.getDownloadDir(context);
            		new FileDownloader(info.mDownloadUrl, saveDir, info.mDownloadFileName, application.getHandler(), (byte) 0).run();
            		return 0;
            	}
            }
        }
        catch (ClientProtocolException e) {
        	AutomationApplication.showMessage("客户端请求失败，请稍候再试！");
			e.printStackTrace();
        }
        catch (IOException e) {
        	AutomationApplication.showMessage("读取文件失败，请稍候再试！");
			e.printStackTrace();
        }
		catch (JSONException e) {
        	AutomationApplication.showMessage("文件解析失败，请稍候再试！");
			e.printStackTrace();
		}

		return -1;
	}
	
	public static int DOWNLOAD_DMAPP_CONTENT_LEN = 0;
	public static int DOWNLOAD_DMAPP_DONE_LEN = 0;

	private int executeDownloadUnzip(Activity context) {
		DOWNLOAD_DMAPP_CONTENT_LEN = 0;
		DOWNLOAD_DMAPP_DONE_LEN = 1;
		context.getApplication();
		String urlString = null;
		for (int retryCount = 5; retryCount > 0; retryCount--) {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost("http://www.market.example/post/getDownloadUrl.do");
		    try {
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() != 200) {
					continue;
				}
				
				urlString = JSON.parseObject(EntityUtils.toString(response.getEntity())).getString("url");
				break;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		if (urlString == null) {
			AutomationApplication.showMessage("下载失败，请检查网络后再试！");
			return -1;
		}

		int errorCode = -1;
		String fileName = "晨光软件/" + urlString.substring(urlString.lastIndexOf("/"));
		for (int retryCount = 5; retryCount > 0; retryCount--) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(urlString);
			InputStream is = null;
			OutputStream os = null;
		
			try {
				File file = new File(Environment.getExternalStorageDirectory(), fileName);
				// resume a partial download from its current length
				if (file.exists()) {
					get.addHeader("Range", "bytes=" + (int)file.length() + "-");
				}
				else {
					file.getParentFile().mkdirs();
				}
				
				HttpResponse response = client.execute(get);
				int responseCode = response.getStatusLine().getStatusCode();
				if (responseCode == 200 || responseCode == 206) {
					Header contentLenHeader = response.getFirstHeader("Content-Length");
					if (contentLenHeader != null) {
						String contentLenString = contentLenHeader.getValue();
						DOWNLOAD_DMAPP_CONTENT_LEN = Integer.valueOf(contentLenString);
					}
					
					os = new FileOutputStream(file, responseCode == 206);
					is = response.getEntity().getContent();
					byte[] readBuff = new byte[10240];
					int readCount = 0;
					long lastUpdateTime = System.currentTimeMillis();
					while ((readCount = is.read(readBuff)) > 0) {
						os.write(readBuff, 0, readCount);
						DOWNLOAD_DMAPP_DONE_LEN += readCount;
						if (DOWNLOAD_DMAPP_CONTENT_LEN > DOWNLOAD_DMAPP_DONE_LEN) {
							if ((System.currentTimeMillis() - lastUpdateTime) <= 5000) {
								continue;
							}
							else {
								AutomationApplication.showMessage("已下载百分之" + (int) (DOWNLOAD_DMAPP_DONE_LEN / (float)DOWNLOAD_DMAPP_CONTENT_LEN * 100));
								lastUpdateTime = System.currentTimeMillis();
							}
						}
					}
					
					ZipUtil.unzipFile(file, file.getParent());
					errorCode = 0;
					break;
				}
				else if (responseCode == 416) {
					// requested range not satisfiable: the file is already complete
					ZipUtil.unzipFile(file, file.getParent());
					errorCode = 0;
					break;
				}
			}
			catch (Exception e1) {
				e1.printStackTrace();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e11) {
					e11.printStackTrace();
				}
			}
			finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		DOWNLOAD_DMAPP_CONTENT_LEN = DOWNLOAD_DMAPP_DONE_LEN = 0;
		
		if (errorCode == -1) {
			AutomationApplication.showMessage("读取文件失败，请检查储存卡空间和网络后再试！");
		}
		
		return errorCode;
	}
	
	private int executeIfThenElse(Activity context, SpeakManager talkService,
			int resultReceiver) {
		if (condItem != null || flags == 15) {
			List<GenericTaskItem> items;
			if (condItem != null) {
				int result = condItem.realExecute(context, talkService, resultReceiver);
				
				items = (result == 0) ? elseItems : thenItems;
			}
			else {
				items = Conditions.ifByID(context, flags) ? thenItems : elseItems;
			}
			int executeError = -1;
			for (int i = 0; i < items.size(); i++) {
				GenericTaskItem task = items.get(i);
				if (!task.canExecuteWhileError(executeError)) {
					continue;
				}
				
				int result = task.execute(context, talkService,
						flags == 15 && task.getType() == TaskType.downloadInstall ? flags : 0);
				if (result == -1) {
					if (executeError == -1) {
						executeError = i;	
					}
				}
				else if (task.getType() != TaskType.waitingForActivityUntilTimeout) {
					int delay = task.getDelayAfterRun();
					if (delay > 0) {
						try {
							Thread.sleep(delay);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}

			return (condItem != null) ? 0 : ((Conditions.ifByID(context, flags)) ? 0 : -1);
		}

		return -1;
	}
	
	private int executeJsonTask(SpeakManager talkService, int resultReceiver) {
		int result = talkService.requestJsonAction(JSON.toJSONString(this));
		
		TaskType type = getType();
		if (type == TaskType.judgeCondition) {
			return result != 0 ? 0 :-1;
		}
		else if (type == TaskType.waitingForActivityUntilTimeout) {
			return result != 0 ? 0 :-1;
		}
		else {
			return result;
		}
	}
	
	private int executeLaunchActivity(Activity context, int resultReceiver) {
		try {
			Intent intent = new Intent();
			if (!TextUtils.isEmpty(action)) {
				intent.setAction(action);
				if (action.equals("android.intent.action.MAIN") 
						&& !"com.android.internal.app.ResolverActivityZTE".equals(className)) {
					intent.addCategory("android.intent.category.LAUNCHER");
					intent.setFlags(270532608);
				}	
			}
			if (!TextUtils.isEmpty(pkgName)) {
				intent.setComponent(new ComponentName(pkgName, className));
			}
			if (!TextUtils.isEmpty(scheme)) {
				intent.setData(Uri.fromParts(scheme, ssp, null));
			}
			if (categories != null && !categories.isEmpty()) {
				for (String category : categories) {
					intent.addCategory(category);
				}
			}
			intent.setFlags(268435456);
			
			if (flags != -1) {
				intent.setFlags(flags);
			}
			
			if (resultReceiver > 0) {
				context.startActivityForResult(intent, resultReceiver);
			}
			else {
				context.startActivity(intent);
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return -1;
	}
	
	private int executeShowInputMethodPicker(Activity context, int resultReceiver) {
		InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showInputMethodPicker();
		return 0;
	}
	
	private int executeclickInstallButtonWhenNextButtonAppear(SpeakManager talkService) {
		while (true) {
			String nodeJson = JSON.toJSONString(new CmdNode("android.widget.Button", -1, -1, "安装", null)
					.setCmdIfThen(new CmdIfThen().AddIfCluster(IfCluster.textContains, "安装")));
			if (talkService.requestJsonAction(JSON.toJSONString(new GenericTaskItem(
					TaskType.judgeCondition, nodeJson))) == 0) {
				nodeJson = JSON.toJSONString(new CmdNode("android.widget.Button", -1, -1, "安装", null).click(null));
				return talkService.requestJsonAction(JSON.toJSONString(new GenericTaskItem(
						TaskType.performActionWithNode, nodeJson)));
			}
			
			nodeJson = JSON.toJSONString(new CmdNode("android.widget.Button", -1, -1, "下一步", null)
					.setCmdIfThen(new CmdIfThen().AddIfCluster(IfCluster.textContains, "下一步")));
			if (talkService.requestJsonAction(JSON.toJSONString(new GenericTaskItem(
					TaskType.judgeCondition, nodeJson))) == 0) {
				nodeJson = JSON.toJSONString(new CmdNode("android.widget.Button", -1, -1, "下一步", null).click(null));
				int result = talkService.requestJsonAction(JSON.toJSONString(new GenericTaskItem(
						TaskType.performActionWithNode, nodeJson)));
				if (result != 0) {
					return -1;
				}
			}
			else {
				return -1;
			}
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private int executeTouchExploreTask(SpeakManager talkService, boolean resume) {
		int result = talkService.requestAction(resume ? 1 : 2);
		if (result == 1) {
			return 0;
		}
		return result;
	}
	
	private int realExecute(final Activity context, SpeakManager talkService, int resultReceiver) {
		switch (getType()) {
			case launchActivity:
				return executeLaunchActivity(context, resultReceiver);
			case downloadInstall:
				return executeDownloadInstall(context, resultReceiver);
			case suspendTouchExplore:
				return executeTouchExploreTask(talkService, false);
			case resumeTouchExplore:
				return executeTouchExploreTask(talkService, true);				
			case downloadUnzip:
				return executeDownloadUnzip(context);
			case showInputMethodPicker:
				return executeShowInputMethodPicker(context, resultReceiver);
			case clickInstallButtonWhenNextButtonAppear:
				return executeclickInstallButtonWhenNextButtonAppear(talkService);
			case associatedStart:
				return executeAssociatedStart(context);
			case installDMApps:
				context.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						DeviceInfo.installApps(context, getParameter());						
					}
				});
				return 0;
			case clearDefaultLauncher:
				return executeClearDefaultLauncherTask(context, talkService);
			default:
				return executeJsonTask(talkService, resultReceiver);
		}
	}

}
