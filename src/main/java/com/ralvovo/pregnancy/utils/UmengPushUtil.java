/*
 * Adds or removes an alias with its type on the PushAgent fetched once in the constructor. Each
 * call starts a new thread, so it returns at once and hands the caller no result; the boolean
 * outcome is only logged and any exception is printed.
 */
package com.ralvovo.pregnancy.utils;

import android.content.Context;
import android.util.Log;

import com.umeng.message.PushAgent;

public class UmengPushUtil {

	// 友盟推送别名及别名类型定义
	/**
	 * 别名
	 */
	private String alias;
	private String aliastype;
	private PushAgent mPushAgent;

	public UmengPushUtil(Context context) {
		mPushAgent = PushAgent.getInstance(context);
	}

	public void setAliasandtype(final String alias, final String aliastype) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean flag = mPushAgent.addAlias(alias, aliastype);

					Log.i("alias-TAG", alias + "");
					Log.i("flag-TAG", flag + "");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	public void removeAliasandtype(final String alias, final String aliastype) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// As with adding, the removal result reaches only the log, never the caller.
					boolean flag = mPushAgent.removeAlias(alias, aliastype);

					Log.i("alias-TAG", alias + "");
					Log.i("flag-TAG", flag + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

}
