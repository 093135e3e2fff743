/*
 * Keeps a 3×6 grid of ModeNode light curves indexed [workMode][growPhase]. Each slot is backed by
 * its own SharedPreferences file, whose name begins with a group flag derived from the current
 * Wi-Fi name. initAllModeNode loads every slot from its file and falls back to a built-in fixed
 * curve or a blank node. saveModeNode writes a curve to the file and then updates the cached node
 * in place, so the grid must be loaded first. The first getInstance registers the manager with
 * ConnectManager, and each Connected state reloads the grid for the current network's files.
 */
package cn.com.draletro.ledv2.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.com.draletro.ledv2.entity.ConnState;
import cn.com.draletro.ledv2.entity.Constants;
import cn.com.draletro.ledv2.entity.GrowPhase;
import cn.com.draletro.ledv2.entity.LampChannel;
import cn.com.draletro.ledv2.entity.ModeNode;
import cn.com.draletro.ledv2.entity.ModeNode.ModeNodeStatus;
import cn.com.draletro.ledv2.entity.PackageId;
import cn.com.draletro.ledv2.entity.Response;
import cn.com.draletro.ledv2.entity.WorkMode;
import cn.com.draletro.ledv2.net.NetworkHelper;
import cn.com.draletro.ledv2.util.StringUtil;

import java.util.Arrays;

/**
 * 灯光节点数据管理类
 * 
 */
public class DataManager implements IDataListener{
	
	// 单例对象
	private static DataManager inst;
	
	/**
	 * Null slots until initAllModeNode runs; the first index is the work mode (0–2) and the second
	 * the grow phase (0–5).
	 */
	private ModeNode[][] allModeNode;
	
	public DataManager(){
		allModeNode = new ModeNode[3][6];
	}
	
	public static DataManager getInstance(){
		// 同步锁定，保证inst单例
        synchronized(DataManager.class){
            if(inst == null){
            	inst = new DataManager();
            	// Registration happens only when the instance is created, so the manager is added
            	// as a listener once.
            	ConnectManager.getInstance().Register(inst);
            }
            return inst;
        }
	}
	
	/**
	 * 初始化所有的灯光节点数据
	 */
	public void initAllModeNode(){
		for (int workModeIndex = 0; workModeIndex < 3; workModeIndex++) {
			for (int growPhaseIndex = 0; growPhaseIndex < 6; growPhaseIndex++) {
				// readWorkModeFromFile returns null when a stored row is missing; a plain ModeNode
				// then fills the slot.
				ModeNode modeNode = readWorkModeFromFile(growPhaseIndex, workModeIndex);
				if(modeNode == null){
					modeNode = new ModeNode();
				}		
				// The ID is always reset from the two indexes, replacing whatever the file or
				// constant node carried.
				modeNode.setID(PackageId.getPackageId(growPhaseIndex, workModeIndex));
				
				allModeNode[workModeIndex][growPhaseIndex] = modeNode;
			}
		}
	}
	
	/**
	 * 获得某一时期、季节的灯光节点状态
	 * @param workMode 工作模式
	 * @param growPhase 植物生长阶段/季节
	 * @return 灯光节点状态
	 */
	public ModeNodeStatus getModeStatus(WorkMode workMode, GrowPhase growPhase) {
		// WorkMode.toInt is one-based and is shifted by 1, while GrowPhase.toInt is used as is; a
		// work mode whose toInt is 1 reads row 0.
		return getModeStatus(workMode.toInt()-1, growPhase.toInt());
	}
	
	/**
	 * 获得某一时期、季节的灯光节点状态
	 * @param workModeIndex 工作模式，0-2，转换时需要-1
	 * @param growPhaseIndex 植物生长阶段/季节（0-5）
	 * @return 灯光节点状态
	 */
	public ModeNodeStatus getModeStatus(int workModeIndex, int growPhaseIndex) {
		ModeNode modeNode = allModeNode[workModeIndex][growPhaseIndex];
		// Null only before initAllModeNode has run.
		if(modeNode==null){
			return ModeNodeStatus.UNAVAILABLE;
		}
		return modeNode.getStatus();
	}
	
	/**
	 * 获得某一时期、季节的灯光节点
	 * @param workMode 工作模式
	 * @param growPhase 植物生长阶段/季节
	 * @return 灯光节点
	 */
	public ModeNode getModeNode(WorkMode workMode, GrowPhase growPhase){
		return allModeNode[workMode.toInt()-1][growPhase.toInt()];
	}
	
	/**
	 * 获得某一时期、季节的灯光节点
	 * @param workModeIndex 工作模式
	 * @param growPhaseIndex 植物生长阶段/季节
	 * @return 灯光节点
	 */
	public ModeNode getModeNode(int workModeIndex, int growPhaseIndex){
		return allModeNode[workModeIndex][growPhaseIndex];
	}
	
	/**
	 * 获得某一时期，季节节点的亮度状态值
	 * @param growPhase 植物生长阶段/季节
	 * @param workMode 工作模式
	 * @return 亮度等级二维数组，无固定数据时为全0的5*24数组
	 */
	public int[][] getDefaultData(int growPhase, int workMode){
		// Arguments go to readConstWorkMode in the same order: grow phase, then work mode.
		ModeNode mode = readConstWorkMode(growPhase, workMode);
		if(mode == null){
			int[][] levelData = new int[5][24];
			
			for(int i=0; i<levelData.length; i++){
				Arrays.fill(levelData[i], 0);
			}
			
			return levelData;
		} else{
			return mode.getLedDataArray();
		}
	}
	
	/**
	 * 保存灯光节点数据到文件中
	 * @param growPhaseIndex 植物生长阶段/季节（0-5）
	 * @param workModeIndex 工作模式，0-2，转换时需要-1
	 * @param ledDataArray 亮度等级二位数组 5*24
	 * @return 是否保存成功
	 */
	public boolean saveModeNode(int growPhaseIndex, int workModeIndex, int[][] ledDataArray) {
		// -1 makes the full overload stamp the node with the current time.
		return saveModeNode(growPhaseIndex, workModeIndex, ledDataArray, -1);
	}
	
	/**
	 * 保存灯光节点数据到文件中
	 * @param growPhaseIndex 植物生长阶段/季节（0-5）
	 * @param workModeIndex 工作模式，0-2，转换时需要-1
	 * @param ledDataArray 亮度等级二位数组 5*24
	 * @param unixTime 灯光节点最后一次保存或更新的时间，时间戳（单位秒，UTC，同格林尼治），若不大于0则获取系统当前时间
	 * @return 是否保存成功
	 */
	public boolean saveModeNode(int growPhaseIndex, int workModeIndex, int[][] ledDataArray, long unixTime) {
		String filename = getOneModeNodeName(growPhaseIndex, workModeIndex);
		SharedPreferences sp = ContextUtil.getInstance().getSharedPreferences(filename, Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("status", ModeNodeStatus.ENABLE.name());
		if(unixTime<=0){
			// Milliseconds to whole seconds, e.g. 1,700,000,000,123 ms becomes 1,700,000,000.
			unixTime = System.currentTimeMillis()/1000;
		}
		edit.putLong("unixtime", unixTime);
		String delimiter = ":";
		String oneDataStr;
		int[] oneLedDataArray;
		// Each row must hold at least 24 values. A row 10, 20, … is written as "10:20:…:" with a
		// trailing colon.
		for (int i = 0; i < ledDataArray.length; i++) {
			StringBuilder oneDataStrBuilder = new StringBuilder();
			oneLedDataArray = ledDataArray[i];
			for (int hourIndex = 0; hourIndex < 24; hourIndex++) {
				oneDataStrBuilder.append(oneLedDataArray[hourIndex]);
				oneDataStrBuilder.append(delimiter);
			}
			oneDataStr = oneDataStrBuilder.toString();
			// 将灯光亮度等级数据写入SharedPreferences，键值为”LED0“、”LED1“、……、”LED4“，数据为24个亮度，以”:“隔开
			edit.putString("LED"+i, oneDataStr);
		}
		// commit writes synchronously and returns false on failure; the cached node is then left
		// unchanged.
		boolean success = edit.commit();
		if (!success) {
			// 保存灯光节点出错
			return false;
		} else {
			// The slot must already hold a node from initAllModeNode; it is changed in place, so
			// holders of that node see the new curve.
			ModeNode modeNode = allModeNode[workModeIndex][growPhaseIndex];
			modeNode.setGrowPhase(growPhaseIndex);
			modeNode.setWorkMode(workModeIndex);
			modeNode.setLedDataArray(ledDataArray);
			modeNode.setStatus(ModeNodeStatus.ENABLE);
			modeNode.setUnixTime(unixTime);
			return true;
		}
	}
	
	/**
	 * 从文件中读取出灯光节点数据
	 * @param growPhaseIndex 植物生长阶段/季节（0-5）
	 * @param workModeIndex 工作模式，0-2，转换时需要-1
	 * @return 灯光节点
	 */
	private ModeNode readWorkModeFromFile(int growPhaseIndex, int workModeIndex) {
		// Starts as an all-zero 5×24 node, returned as is when nothing is stored and no fixed
		// curve applies.
		ModeNode modeNode = new ModeNode();
		int[][] ledDataArray = new int[5][24];
		modeNode.setWorkMode(workModeIndex);
		modeNode.setGrowPhase(growPhaseIndex);
		modeNode.setLedDataArray(ledDataArray);
		
		String filename = getOneModeNodeName(growPhaseIndex, workModeIndex);
		SharedPreferences sp = ContextUtil.getInstance().getSharedPreferences(filename, Context.MODE_PRIVATE);
		// 读取出灯光节点状态（ModeNodeStatus）
		String status = sp.getString("status", "");
		// An empty status means this slot was never saved.
		if(status.equals("")){
			ModeNode defaultNode = null;
			if(ModeNode.IsRealFixed(growPhaseIndex, workModeIndex)) {
				defaultNode = readConstWorkMode(growPhaseIndex, workModeIndex);
			}
			if(defaultNode!=null){
				modeNode = defaultNode;
			}			
		} else{ // 读取出灯光节点数据
			long unixTime = sp.getLong("unixtime", 0);
			modeNode.setUnixTime(unixTime);
			int[] oneLedDataArray;
			String oneDataStr;
			String delimiter = ":";
			for (int i = 0; i < ledDataArray.length; i++) {
				oneLedDataArray = ledDataArray[i];
				oneDataStr = sp.getString("LED"+i, "");
				if(oneDataStr.equals("")){
					// Any missing row makes the whole read null rather than returning a
					// part-filled node.
					return null;
				}
				// 将文件中的字符串切割为字符串数组，填入24个int的数组
				String[] ledDataArrayStr = oneDataStr.split(delimiter);
				for (int hourIndex = 0; hourIndex < 24; hourIndex++) {
					oneLedDataArray[hourIndex] = Integer.parseInt(ledDataArrayStr[hourIndex]);
				}
			}
			modeNode.setLedDataArray(ledDataArray);
			// The stored text must match a ModeNodeStatus name, or valueOf throws.
			modeNode.setStatus(ModeNodeStatus.valueOf(status));
		}
		return modeNode;
	}
	
	/**
	 * 读取出固定不变的灯光节点数据
	 * @param growPhaseIndex 植物生长阶段/季节（0-5）
	 * @param workModeIndex 工作模式，0-2，转换时需要-1
	 * @return 灯光节点
	 */
	private ModeNode readConstWorkMode(int growPhaseIndex, int workModeIndex) {
		if(ModeNode.IsRealFixed(growPhaseIndex, workModeIndex)) {
			ModeNode modeNode = new ModeNode();
			modeNode.setWorkMode(workModeIndex);
			modeNode.setGrowPhase(growPhaseIndex);
			modeNode.setStatus(ModeNodeStatus.ENABLE);
			// 固定数值灯光，创建节点的时间为2015.01.01 00:00:00（UTC+8）的时间戳
			modeNode.setUnixTime(1420041600);
			
			byte[] content = null;
			// The grow phase index selects the enum by ordinal; phases outside the listed cases
			// fall to default and get no fixed curve.
			GrowPhase growPhase = GrowPhase.values()[growPhaseIndex];
			switch (growPhase) {
			case Clone:			// 克隆
				content = Constants.CURVE_Clone1;
				break;
			case Seedling:		// 育苗
				content = Constants.CURVE_Seedling1;
				break;
			case Growing:		// 生长
				content = Constants.CURVE_Growing1;
				break;
			case Flowering:		// 开花
				content = Constants.CURVE_Flowering1;
				break;
			case Fruiting:		// 结果
				content = Constants.CURVE_Fruiting1;
				break;
			default:
				return null;
			}
			
			// content holds 24 hours of 5 bytes each, in the order white, blue, purple, red,
			// green; hour h starts at index 5h, so hour 2 uses indexes 10–14 and 120 bytes are
			// read in all.
			LampChannel[] ledData = new LampChannel[24];
			int index=0;
			for (int i = 0; i < 24; i++) {
				ledData[i] = new LampChannel();
				ledData[i].setWhite(content[index++]);
				ledData[i].setBlue(content[index++]);
				ledData[i].setPurple(content[index++]);
				ledData[i].setRed(content[index++]);
				ledData[i].setGreen(content[index++]);
			}
			modeNode.setLedData(ledData);
			return modeNode;
		}else{
			return null;
		}
	}

	/**
	 * 获得某一个时期（季节）、模式的灯光节点名称
	 * @param growPhaseIndex 植物生长阶段/季节（0-5）
	 * @param workModeIndex 工作模式，0-2，转换时需要-1
	 * @return 分组标识 + 工作模式名 + "_" + 生长阶段名
	 */
	private String getOneModeNodeName(int growPhaseIndex, int workModeIndex) {
		// Yields flag + work-mode name + "_" + grow-phase name, so each slot of each group has its
		// own file.
		return new StringBuilder(getGroupFlagStr()).append(WorkMode.values()[workModeIndex].name()).append("_").append(GrowPhase.values()[growPhaseIndex]).toString();
	}
	
	/**
	 * 获取注册状态
	 */
	public int getRegistrationStatus() {
		int ret = 0;
		// Reads the int "reg" from the "LedRegister" preferences, giving 0 when it is absent.
		ret = ContextUtil.getInstance().getSharedPreferences("LedRegister", 0).getInt("reg", 0);
		return ret;
	}
	
	public static String getGroupFlagStr() {
		// File names depend on the current Wi-Fi name, so a different network reads a different
		// set of files.
		return StringUtil.encodeToHexString(NetworkHelper.GetWifiName());
	}
	
	public void switchGroup() {
		// Reloads every slot from the files of the current group.
		initAllModeNode();
	}

	@Override
	public void OnConnectStateChanged(ConnState connState) {
		switch (connState) {
		case Connected:
			// Other states leave the cached grid as it is.
			DataManager.getInstance().switchGroup();
			break;
		}
	}

	@Override
	public void OnReceive(Response response) {
		
	}
}
