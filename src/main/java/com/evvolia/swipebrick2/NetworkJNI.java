/*
 * Static entry points that mostly turn incoming calls into Android Handler messages on
 * swipebrickking.mAct.mHandler, first storing any string payload in fields of swipebrickking or
 * mAct so the handler can read it. Message codes are 42 and 43 for save and load info, 53 for a
 * UUID, 84 for a stage result, 93 for a toast, 103 for a pid and 120 for a string.
 * doAnalytics_ScreenName and doIntMessage call mGooglePlayHelper directly instead of posting. Most
 * methods swallow any exception, so a missing activity or handler drops the call.
 */
package com.evvolia.swipebrick2;

import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkJNI {
	
	 /**
	  * Forwards what, arg1 and arg2 unchanged; what 84 is not forwarded, so the handler gets 84
	  * only through doGameCall2.
	  */
	 public static void doJniMessage(int what, int arg1, int arg2) {           

	        Log.e("doJniMessage1: ", String.valueOf(arg1));
	         Log.e(String.valueOf(arg2), String.valueOf(arg2));
	         Log.e("doJniMessage3:", String.valueOf(what));
	        switch (what) {
	        case 84:
	            

	            break;
	        default:

	            try {
	                Message msg = Message.obtain(swipebrickking.mAct.mHandler, what, arg1, arg2);
	                swipebrickking.mAct.mHandler.sendMessage(msg);
	            } catch (Exception e) {

	            }

	            break;
	        }

	    }
	public static void doAnalytics_Event(String string1, String string2, String string3) {           
		
        Log.e("string1: ", string2);
        Log.e("string2:", string3);
        Log.e("string3:", string1); 
    }
	 public static void doGameCall(String pid) {
	        try {
	            // The pid is stored before posting 103 because the message itself carries no
	            // payload.
	            swipebrickking.mAct.mstrPid = pid;
	            Message msg1 = Message.obtain(swipebrickking.mAct.mHandler, 103);
	            swipebrickking.mAct.mHandler.sendMessage(msg1);
	        } catch (Exception e) {
	        }
	    }
	 public static void doSaveGame_SaveInfo(int saveKind, String sGameIndex, String sGamePath) {
	        try {
	            swipebrickking.my_debug("doSaveGame_SaveInfo saveKind =" + saveKind + "//index = " + sGameIndex + "//path =" + sGamePath);
	            // saveKind indexes both arrays and travels as arg1 of message 42; an index outside
	            // the arrays throws, is caught, and nothing is sent.
	            swipebrickking.mAct.mStrSaveGameIndex[saveKind] = sGameIndex;
	            swipebrickking.mAct.mStrSaveGamePath[saveKind] = sGamePath;
	            Message msg = Message.obtain(swipebrickking.mAct.mHandler, 42, saveKind, 0);
	            swipebrickking.mAct.mHandler.sendMessage(msg);
	            swipebrickking.my_debug("doSaveGame_SaveInfo2");
	        } catch (Exception e) {
	        }
	    }
	 
	 public static void doSaveGame_LoadInfo(int saveKind, String sGameIndex, String sGamePath) {
	        try {
	            swipebrickking.mAct.mStrSaveGameIndex[saveKind] = sGameIndex;
	            swipebrickking.mAct.mStrSaveGamePath[saveKind] = sGamePath;
	            // Same steps as the save path, but posts 43.
	            Message msg = Message.obtain(swipebrickking.mAct.mHandler, 43, saveKind, 0);
	            swipebrickking.mAct.mHandler.sendMessage(msg);
	        } catch (Exception e) {
	        }
	    }
	 public static void doAnalytics_ScreenName(String screenName) {
	        Log.e("doAnalytics_ScreenName: ", screenName);
	        try {
	            swipebrickking.mAct.mGooglePlayHelper.setAnalytics(screenName);
	        } catch (Exception e) {
	        }

	    }
	 public static void doIntMessage(int command, int pos, int combo, int score) {
	        try {
	            // command is cast to byte, so values above 127 wrap, for example 200 becomes -56.
	            swipebrickking.mAct.mGooglePlayHelper.SendIntMessage((byte) command, pos, combo, score);
	        } catch (Exception e) {
	        }
	    }
	 public static void doMsgToast(String message) {
		 try {
			 swipebrickking.mAct.mStrToast = message;
			 // The text is kept in mStrToast and also sent as the message obj.
			 Message msg = Message.obtain(swipebrickking.mAct.mHandler, 93, message);
			 swipebrickking.mAct.mHandler.sendMessage(msg);
		 } catch (Exception e) {
	     }

		}
	 
	 
	public static void doStringMessage(int what, String str1) {
		
		Log.e("doStringMessage: ", str1);
		// The JSON check runs for every what, so 84 may be posted before the 53 or 120 message;
		// other what values post nothing more.
		doStringMessage2(str1);
	        switch (what) {
	        case 53:
	            try {
	                swipebrickking.mStrUUID = str1;
	                Message msg = Message.obtain(swipebrickking.mAct.mHandler, 53);
	                swipebrickking.mAct.mHandler.sendMessage(msg);
	            } catch (Exception e) {
	            }
	            break;
	        case 120:
	            try {
	                Message msg1 = Message.obtain(swipebrickking.mAct.mHandler, 120,str1);
	                swipebrickking.mAct.mHandler.sendMessage(msg1);
	        
	            } catch (Exception e) {
	            }
	            break;
	        }

	    }
	  
	 public static void doGameCall2() {
	        try {
	            Message msg1 = Message.obtain(swipebrickking.mAct.mHandler, 84);
	            swipebrickking.mAct.mHandler.sendMessage(msg1);
	        } catch (Exception e) {
	        }
	    }
	    // Sends message 84 when a "GameResult" event reports stage 4 or higher
	    public static void doStringMessage2(String jsonstring) {
	    	 
	    	try {
	            JSONObject jObject = new JSONObject(jsonstring);

	            // A missing key or non-JSON input throws JSONException, which is printed and skips
	            // the check. Example: eventName "GameResult" with StageSuccess "4" posts 84, while
	            // "3" does not.
	            String mainevent = jObject.getString("eventName");
	            String stageSuccess = jObject.getString("StageSuccess");
	            int stage=Integer.parseInt(stageSuccess);
	            Log.e("level1: ", stageSuccess);
	             if (mainevent.equals("GameResult")&&stage>=4) {
	            	doGameCall2();
	            	 Log.e("level: ", stageSuccess);
	             }
	             
	 } catch (JSONException e) {
	            e.printStackTrace();
	        }

	    }
	    
	 
}
