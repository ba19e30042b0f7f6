/*
 * Connects the game's PlatformSDK to the QuickSDK channel library. init registers one notifier per
 * QuickSDK event. The static wrappers switch to the activity's UI thread before calling QuickSDK
 * for login, logout, role reports, pay and exit. Results come back later through those notifiers
 * and are forwarded to PlatformSDK callbacks, so init must run before the wrappers for any result
 * to be delivered. Login has two stages: the login notifier stores the token, UID and product code
 * in static fields, then verifyRealName runs the channel's real-name check before calling
 * PlatformSDK.onQuickLogin.
 */
package com.zalvidor.shentu.sdk;

import android.app.Activity;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.PlatformSDK;
import com.zalvidor.shentu.util.Tools;

import org.json.JSONObject;

public class QuickDelegate {
	/**
	 * Created on the first getInstance call; everything else is static, so the instance exists
	 * only to call init.
	 */
	private static QuickDelegate instance = null;

	// WARNING: activity will be leaked
	private static Activity activity;

	/**
	 * Token and UID from the last successful login, read by verifyRealName when it reports the
	 * login, so they must be set before it runs; the switch-account path does not update them.
	 */
	private static String token;
	private static String uuid;

	/**
	 * Product code taken from the app meta-data key com.quick.ProductCode with braces stripped,
	 * sent with each successful login or switch report.
	 */
	private static String productCode;

	public static QuickDelegate getInstance() {
		if (instance == null)
			instance = new QuickDelegate();
		return instance;
	}

	/**
	 * Registers six notifiers; QuickSDK calls them when it has a result, and each one either
	 * forwards to PlatformSDK or only logs.
	 */
	public void init() {
		/**
		 * 设置初始化监听
		 */
		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
			/**
			 * 初始化完成
			 */
			@Override
			public void onSuccess() {
				// 可执行你游戏后续操作
				Tools.log("quick init success");
			}

			/**
			 * 初始化失败
			 *
			 * @param message
			 *            错误信息
			 * @param trace
			 *            错误详情
			 */
			@Override
			public void onFailed(String message, String trace) {
				// Init success and failure are only logged; PlatformSDK is not told either way.
				Tools.log("quick init fail = " + message);
			}
		});

		/**
		 * 设置登陆监听
		 */
		QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
			/**
			 * 登陆成功
			 *
			 * @param userInfo
			 *            用户详细资料
			 */
			@Override
			public void onSuccess(UserInfo userInfo) {
				// 登陆成功后获取userInfo里面包含的用户个人信息

				if (userInfo != null) {
					Tools.log("login success" + " UserID:  " + userInfo.getUID() + " UserName:  " + userInfo.getUserName());// 用户个人信息
					// Braces are removed from the meta-data value, e.g. "{12345}" becomes "12345".
					productCode = MainApplication.getInstance().getAppMetaDataString("com.quick.ProductCode", "default");
					productCode = productCode.replace("{", "");
					productCode = productCode.replace("}", "");
					Tools.log("code = " + productCode);
					// Stored in shared fields rather than passed on, because verifyRealName
					// reports through these fields once the real-name check finishes.
					token = userInfo.getToken();
					uuid = userInfo.getUID();
					// Uses the activity saved by doLogin; the login result is reported from
					// verifyRealName, not here.
					verifyRealName(activity);
				} else {
					// 登录错误
					PlatformSDK.onQuickLogin(false, "", "", "", "", "userInfo 错误");
				}
			}

			/**
			 * 取消登陆
			 */
			@Override
			public void onCancel() {
				Tools.log("login cancel");
				// Each failure report passes empty strings for the four data fields and puts the
				// reason in the last argument.
				PlatformSDK.onQuickLogin(false, "", "", "", "", "取消登陆");
			}

			/**
			 * 登陆错误
			 *
			 * @param message
			 *            错误信息
			 * @param trace
			 *            错误详情
			 */
			@Override
			public void onFailed(String message, String trace) {
				Tools.log("login failed:" + message);
				Tools.log("login failed:" + trace);
				PlatformSDK.onQuickLogin(false, "", "", "", "", "sdk登陆失败:" + message);
			}
		});

		/**
		 * 设置注销监听
		 */
		QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {

			/**
			 * 注销成功
			 */
			@Override
			public void onSuccess() {
				Tools.log("logout success");
				// Only a successful logout is forwarded; a failed one is just logged.
				PlatformSDK.onLogout();
			}

			/**
			 * 注销失败
			 *
			 * @param message
			 *            错误信息
			 * @param trace
			 *            错误详情
			 */
			@Override
			public void onFailed(String message, String trace) {
				Tools.log("logout failed:" + message);
			}

		});

		/**
		 * 设置切换账号监听
		 */
		QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {

			/**
			 * 切换账号成功
			 *
			 * @param userInfo
			 *            用户详细资料
			 */
			@Override
			public void onSuccess(UserInfo userInfo) {
				// 登陆成功后获取userInfo里面包含的用户个人信息

				if (userInfo != null) {
					Tools.log("SwitchAccount success" + " UserID:  " + userInfo.getUID() + " UserName:  " + userInfo.getUserName());// 用户个人信息
					// 执行游戏切换账号成功后的逻辑代码
					productCode = MainApplication.getInstance().getAppMetaDataString("com.quick.ProductCode", "default").replace("{", "").replace("}", "");
					// Unlike login, a switched account is reported at once with the UID and token
					// taken from userInfo, with no real-name check, and the token and uuid fields
					// keep their earlier values.
					PlatformSDK.onQuickSwitchAccount(true, userInfo.getUID(), "", userInfo.getToken(), productCode, "");
				} else {
					PlatformSDK.onQuickSwitchAccount(false, "", "", "", "", "userInfo 错误");
				}
			}

			/**
			 * 切换账号错误
			 *
			 * @param message
			 *            错误信息
			 * @param trace
			 *            错误详情
			 */
			@Override
			public void onFailed(String message, String trace) {
				Tools.log("SwitchAccount failed:" + message);
				// 执行游戏切换账号失败后的逻辑代码
				PlatformSDK.onQuickSwitchAccount(false, "", "", "", "", "取消登陆");
			}

			/**
			 * 取消切换账号
			 */
			@Override
			public void onCancel() {
				Tools.log("SwitchAccount cancel");
				PlatformSDK.onQuickSwitchAccount(false, "", "", "", "", "取消登陆");
			}
		});

		/**
		 * 设置支付监听
		 */
		QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
			/**
			 * 支付成功
			 *
			 * @param sdkOrderID
			 *            渠道商订单号
			 * @param cpOrderID
			 *            游戏方订单号
			 * @param extrasParams
			 *            扩展信息
			 */
			@Override
			public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
				// Pay success, cancel and failure are only logged here; nothing is forwarded to
				// PlatformSDK.
				Tools.log("pay success, sdkOrderID:" + sdkOrderID + ", cpOrderID:" + cpOrderID);
			}

			/**
			 * 支付取消
			 *
			 * @param cpOrderID
			 *            游戏方订单号
			 */
			@Override
			public void onCancel(String cpOrderID) {
				Tools.log("pay cancel cpOrderID:" + cpOrderID);
			}

			/**
			 * 支付失败
			 *
			 * @param cpOrderID
			 *            游戏方订单号
			 * @param message
			 *            错误信息
			 * @param trace
			 *            错误详情
			 */
			@Override
			public void onFailed(String cpOrderID, String message, String trace) {
				Tools.log("pay failed cpOrderID:" + cpOrderID + ", message:" + message);
				Tools.log(trace);
			}
		});

		// Works with exit(): when the channel shows its own exit dialog, the outcome arrives here
		// instead of from exit() itself.
		QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {

			/**
			 * 退出成功
			 */
			@Override
			public void onSuccess() {
				Tools.log("quick on exit");
				PlatformSDK.onExit();
			}

			/**
			 * 退出失败
			 *
			 * @param message
			 *            错误信息
			 * @param trace
			 *            错误详情
			 */
			@Override
			public void onFailed(String message, String trace) {
				Tools.log("exit failed:" + message);
			}
		});

	}

	public static void doLogin(final Activity activity) {
		// Saved before the login starts because the login notifier later hands it to
		// verifyRealName; it is saved even when null, and in that case no login starts.
		QuickDelegate.activity = activity;
		if (activity != null) {
			// QuickSDK calls are made on the UI thread; the login result arrives later through the
			// login notifier.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					User.getInstance().login(activity);
				}
			});
		}
	}

	/**
	 * The result comes back through the logout notifier; with a null activity the call is dropped
	 * without a log of failure.
	 */
	public static void doLogout(final Activity activity) {
		Tools.log("do logout");
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					User.getInstance().logout(activity);

				}
			});
		}
	}

	// 上报角色信息
	public static void setData(final Activity activity, final boolean isCreateNewRole, final String roleId, final String roleName, final String roleLevel,
			final String serverId, final String serverName, final String balance, final String vip, final String partyName, final String roleCTime,
			final String partyID, final String roleGender, final String rolePower, final String partyRoleID, final String partyRoleName,
			final String professionID, final String profession, final String friendlist) {
		// Party ID, gender, power, party role, profession, friend list and create time are
		// reported only through this method; pay sends just the basic role fields.
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GameRoleInfo gameRoleInfo = new GameRoleInfo();
					gameRoleInfo.setServerID(serverId);
					gameRoleInfo.setServerName(serverName);
					gameRoleInfo.setGameRoleName(roleName);
					gameRoleInfo.setGameRoleID(roleId);
					gameRoleInfo.setGameBalance(balance);
					gameRoleInfo.setVipLevel(vip);
					gameRoleInfo.setGameUserLevel(roleLevel);
					gameRoleInfo.setPartyName(partyName);
					gameRoleInfo.setRoleCreateTime(roleCTime);// 创建角色的时间

					gameRoleInfo.setPartyId(partyID);
					gameRoleInfo.setGameRoleGender(roleGender);
					gameRoleInfo.setGameRolePower(rolePower);
					gameRoleInfo.setPartyRoleId(partyRoleID);
					gameRoleInfo.setPartyRoleName(partyRoleName);
					gameRoleInfo.setProfessionId(professionID);

					gameRoleInfo.setProfession(profession);
					gameRoleInfo.setFriendlist(friendlist);
					User.getInstance().setGameRoleInfo(activity, gameRoleInfo, isCreateNewRole);

				}
			});
		}
	}

	public static void exit(final Activity activity) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// With a channel dialog, the final onExit comes from the exit notifier;
					// without one it is called directly here, so PlatformSDK.onExit is reached on
					// both paths.
					if (QuickSDK.getInstance().isShowExitDialog()) {
						Tools.log("show exit Dialog");
						Sdk.getInstance().exit(activity);
					} else {
						Tools.log("no exit Dialog");
						PlatformSDK.onExit();
					}
				}
			});
		}
	}

	public static void pay(final Activity activity, final String roleId, final String roleName,
			final String roleLevel, final String serverId, final String serverName, final String balance,
			final String vip, final String partyName, final String orderID, final String goodsName,
			final String goodsID, final int count, final double amount, final String extrasParams) {
		// A null activity means no payment starts and no pay notifier fires.
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 用户信息
					GameRoleInfo gameRoleInfo = new GameRoleInfo();
					// 设置用户当前所在服务器ID
					gameRoleInfo.setServerID(serverId);
					// 设置用户当前所在服务器名称
					gameRoleInfo.setServerName(serverName);
					// 设置用户游戏中的昵称
					gameRoleInfo.setGameRoleName(roleName);
					// 设置用户所玩游戏的角色ID
					gameRoleInfo.setGameRoleID(roleId);
					// 设置用户的游戏等级
					gameRoleInfo.setGameUserLevel(roleLevel);
					// 设置用户的VIP等级
					gameRoleInfo.setVipLevel(vip);
					// 设置用户游戏中所剩虚拟币
					gameRoleInfo.setGameBalance(balance);
					// 设置用户所在帮派
					gameRoleInfo.setPartyName(partyName);

					// 订单信息
					OrderInfo orderInfo = new OrderInfo();
					// 设置CP订单号
					orderInfo.setCpOrderID(orderID);
					// 设置商品名称
					orderInfo.setGoodsName(goodsName);
					// 设置购买商品的个数
					orderInfo.setCount(count);
					// 设置购买商品的总价格
					orderInfo.setAmount(amount);
					// 设置购买商品的商品id
					orderInfo.setGoodsID(goodsID);
					// 设置扩展参数
					orderInfo.setExtrasParams(extrasParams);

					Tools.log("role Info" + " serverID =  " + serverId + " serverName = " + serverName + " roleName = " + roleName + " roleId = " + roleId
							+ " roleLevel = " + roleLevel + " vip = " + vip + " balance = " + balance + " partyName = " + partyName);
					Tools.log("order Info" + "n orderID =  " + orderID + " goodsName = " + goodsName + " count = " + count + " amount = " + amount
							+ " goodsId = " + goodsID + " ext = " + extrasParams);
					// The outcome goes to the pay notifier registered in init, identified by the
					// CP order ID passed in as orderID.
					Payment.getInstance().pay(activity, orderInfo, gameRoleInfo);
				}
			});

		}
	}

	// 获取渠道号
	public static int getChannelType() {
		// Plain pass-throughs to QuickSDK's Extend, run on the caller's thread, unlike the
		// activity-based methods.
		return Extend.getInstance().getChannelType();
	}

	// 与该渠道相关的一些功能
	public static String getExtrasConfig(String key) {
		return Extend.getInstance().getExtrasConfig(key);
	}

	public static boolean isFunctionSupported(int functionCode) {
		return Extend.getInstance().isFunctionSupported(functionCode);
	}

	public static void callFunction(final Activity activity, int functionCode) {
		// An unsupported function code is skipped with no callback and no log.
		if (isFunctionSupported(functionCode)) {
			Extend.getInstance().callFunction(activity, functionCode);
		}
	}

	public static void verifyRealName(final Activity activity) {
		// Requires a non-null activity, since it is used directly to reach the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 105: 实名认证功能
				if (!Extend.getInstance().isFunctionSupported(105)) {
					Tools.log("this channel not support real name");
					Tools.log("uuid = " + uuid);
					Tools.log("productCode = " + productCode);
					PlatformSDK.onQuickLogin(true, uuid, "", token, productCode, "");
					return;
				}
				// After the check runs, every outcome except realName=false together with
				// resumeGame=false reports success; e.g. {realName:false, resumeGame:true} still
				// logs in.
				Extend.getInstance().callFunctionWithParamsCallBack(activity, 105, new BaseCallBack() {
					@Override
					public void onSuccess(Object... args) {

						// If args is null or empty, nothing is reported to PlatformSDK and the
						// login gets no result.
						if (null != args && args.length > 0) {
							JSONObject realNameInfo = (JSONObject) args[0];
							Tools.log("==========" + realNameInfo.toString());
							try {
								// 缺少uid、realName或resumeGame时按认证通过处理
								realNameInfo.getString("uid");
								// getString and getBoolean also throw on a value of the wrong
								// type, which sends control to the catch below; the optInt and
								// optString reads do not throw.
								realNameInfo.optInt("age");
								boolean isRealName = realNameInfo.getBoolean("realName");
								boolean isResumeGame = realNameInfo.getBoolean("resumeGame");
								realNameInfo.optString("other");
								if (isRealName) {
									PlatformSDK.onQuickLogin(true, uuid, "", token, productCode, "");
								} else if (isResumeGame) {
									PlatformSDK.onQuickLogin(true, uuid, "", token, productCode, "");
								} else {
									// The only path that refuses the login: an empty-data failure
									// with the real-name prompt as its reason.
									PlatformSDK.onQuickLogin(false, "", "", "", "", "请您先进行实名认证");
								}
							} catch (Exception e) {
								PlatformSDK.onQuickLogin(true, uuid, "", token, productCode, "");
							}
						}
					}

					@Override
					public void onFailed(Object... args) {
						// A failed real-name call counts as a pass and reports success with the
						// stored values.
						PlatformSDK.onQuickLogin(true, uuid, "", token, productCode, "");
					}
				});
			}
		});
	}

}
