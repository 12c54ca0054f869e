/*
 * Gives the app one shared entry point for its account, card, timeline, order, SMS and exchange
 * calls. Each public method builds one request object, takes the holder object that request fills,
 * and passes both with a FetchMode to one of two helpers. runOperateHttpOnly starts the request
 * with asyncRequest, and runOperateHttpFirst starts it with doRequest. When the request reports
 * back, the callback gets the filled holder on success or null on failure. That callback is posted
 * through a Handler, so it runs on the thread whose Looper the Handler was built on. getInstance
 * must be called first; it also records the application Context the helpers pass to requests.
 */
package cn.com.ralrinix.request;

import android.content.Context;
import android.os.Handler;

import cn.com.drararel.http.DataFetchMode;
import cn.com.drararel.listener.RequestResultCallback;
import cn.com.drararel.model.Entry;
import cn.com.drararel.model.UserInfo;
import cn.com.obrafen.listener.DataCallback;
import cn.com.ralrinix.model.Card;
import cn.com.ralrinix.model.MultiComment;
import cn.com.ralrinix.model.UserCardInfoList;
import cn.com.ralrinix.vip.CheckExchangeCodeRequest;
import cn.com.ralrinix.vip.ExchangeProductRequest;
import cn.com.ralrinix.vip.ExchangeRecordRequest;
import cn.com.ralrinix.vip.SubmitExchangeCodeRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UserApiManager {
	/**
	 * Single shared instance, created by the first getInstance call and not replaced afterwards.
	 */
	private static UserApiManager instance;
	/**
	 * Static and overwritten on every getInstance call, so later requests use the application
	 * Context from the most recent caller rather than the caller's Activity.
	 */
	private static Context appContext;
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the instance. The
	 * first getInstance call must therefore come from a thread with a Looper, normally the main
	 * thread, and every callback then runs there.
	 */
	private Handler handler = new Handler();

	/**
	 * Synchronized so that concurrent first calls cannot create two instances. context must be
	 * non-null, because getApplicationContext is called on it every time.
	 */
	public static synchronized UserApiManager getInstance(Context context) {
		appContext = context.getApplicationContext();
		if (instance == null) {
			instance = new UserApiManager();
		}
		return instance;
	}

	/**
	 * Posts the result instead of calling the listener directly, so the listener runs on the
	 * handler's thread after the request's own callback returns. Posts run in the order they were
	 * made, and entry is null for a failed request, which the listener must handle.
	 */
	private void deliverEntry(final Entry entry, final DataCallback listener,
			boolean fromHttp) {
		synchronized (handler) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.setData(entry);
				}
			});
		}
	}

	/**
	 * Starts the request with asyncRequest. The entry given must be the object this request fills
	 * while parsing, because that same reference reaches the listener on success, e.g.
	 * BuyHistoryRequest.getBuyHistory. The mode is chosen separately by the caller, so
	 * getFollowList passes USE_HTTP_FIRST here.
	 */
	private void runOperateHttpOnly(DataFetchMode operate, final Entry entry,
			DataFetchMode.FetchMode mode, final DataCallback listener) {
		operate.asyncRequest(appContext, mode, new RequestResultCallback() {
			@Override
			public void onResult(boolean isSuccess, boolean fromHttp) {
				deliverEntry(isSuccess ? entry : null, listener, fromHttp);
			}
		});
	}

	/**
	 * Delivers results exactly like runOperateHttpOnly but starts the request with doRequest. The
	 * mode again comes from the caller; getExchangeProducts and activate pass USE_HTTP_ONLY
	 * through this helper.
	 */
	private void runOperateHttpFirst(DataFetchMode operate, final Entry entry,
			DataFetchMode.FetchMode mode, final DataCallback listener) {
		operate.doRequest(appContext, mode, new RequestResultCallback() {
			@Override
			public void onResult(boolean isSuccess, boolean fromHttp) {
				deliverEntry(isSuccess ? entry : null, listener, fromHttp);
			}
		});
	}

	/**
	 * Needs no user arguments; like getTaskStatus it runs through doRequest with USE_HTTP_FIRST
	 * and delivers the getResult holder.
	 */
	public void getTaskList(DataCallback callback) {
		TaskListRequest request = new TaskListRequest();
		runOperateHttpFirst(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
	}

	public void getTaskStatus(DataCallback callback) {
		TaskStatusRequest request = new TaskStatusRequest();
		runOperateHttpFirst(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
	}

	/**
	 * Lets the caller choose the FetchMode. The request is typed as BaseUserRequest, so the holder
	 * comes from that type's getResult.
	 */
	public void validateTokenWithType(String uid, String userToken,
			DataFetchMode.FetchMode mode, DataCallback callback) {
		BaseUserRequest request = new TokenValidateRequest(uid, userToken);
		runOperateHttpOnly(request, request.getResult(),
				mode, callback);
	}

	/**
	 * Shortcut that fixes the mode to USE_HTTP_FIRST.
	 */
	public void validateToken(String uid, String userToken, DataCallback callback) {
		validateTokenWithType(uid, userToken,
				DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
	}
	
	public void getUserInfo(String uid, String userToken,
			DataCallback callback) {
		// The callers read the account (UserInfo) of the reply; UserInfoRequest gives only code/msg.
		BaseUserRequest request = new TokenValidateRequest(uid, userToken);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	/**
	 * Goes through asyncRequest while still asking for USE_HTTP_FIRST; uid and lastId are
	 * forwarded unchanged.
	 */
	public void getFollowList(String uid, int lastId,
			DataCallback callback) {
		FollowListRequest request = new FollowListRequest(uid, lastId);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
	}
	
	public void resetPassword(String userName, String code, String newPwd,
			String phonezone, DataCallback callback) {
		BaseUserRequest request = new ResetPasswordRequest(userName, code, newPwd,
				phonezone);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}

	/**
	 * The holder here is getPointList, not getResult; each request type names its own holder, and
	 * the one passed must be the one this type fills.
	 */
	public void getPointList(String uid, String userToken, int appId, DataCallback callback) {
		PointListRequest request = new PointListRequest(uid, userToken, appId);
		runOperateHttpOnly(request, request.getPointList(),
				DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
	}

	/**
	 * setUseCache(false) is called before the helper starts the request, so the setting is in
	 * place for this run; the request gets the stored appContext.
	 */
	public void getTimelineCard(String cardId, boolean isGetNewCardList, DataCallback callback) {
		TimelineCardRequest2 request = new TimelineCardRequest2(appContext, cardId,
				isGetNewCardList);
		request.setUseCache(false);
		runOperateHttpFirst(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
	}

	/**
	 * Unlike most methods here, this passes the caller's context to the request instead of the
	 * stored appContext.
	 */
	public void getTimelineList(String uid, int pageType, String offsetId,
			int lastDbId, Context context, DataCallback callback) {
		TimelineListRequest request = new TimelineListRequest(uid, pageType, offsetId,
				lastDbId, context);
		runOperateHttpFirst(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
	}
	
	public void getAuth(String uid, String token, DataCallback callback) {
		AuthRequest request = new AuthRequest(uid, token);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	/**
	 * The listener receives the UserBuyHistoryEntry that BuyHistoryRequest.parseResponse fills, or
	 * null on failure. uid must be numeric text, because that request writes it unquoted into its
	 * JSON body.
	 */
	public void getBuyHistory(String uid, String token, int appId, DataCallback callback) {
		BuyHistoryRequest request = new BuyHistoryRequest(uid, token, appId);
		runOperateHttpOnly(request, request.getBuyHistory(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}

	/**
	 * Same steps as getTimelineCard: caching off, then doRequest with USE_HTTP_FIRST. This one
	 * also sends uid and selects the card by timelineId.
	 */
	public void getTimelineCardById(String uid, String timelineId,
			boolean isGetNewData, DataCallback callback) {
		TimelineCardRequest request = new TimelineCardRequest(appContext, uid,
				timelineId, isGetNewData);
		request.setUseCache(false);
		runOperateHttpFirst(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
	}

	public void getOtherCards(String uid, String customerUid, DataCallback callback) {
		OtherCardRequest request = new OtherCardRequest(uid, customerUid);
		runOperateHttpFirst(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
	}
	/**
	 * The holder is getPointOutEntry; the request is started with asyncRequest but asks for
	 * USE_HTTP_FIRST.
	 */
	public void getPointOut(String uid,String userToken,int pointId,DataCallback callback){
		PointOutRequest pointOutRequest = new PointOutRequest(uid, userToken, pointId);
		runOperateHttpOnly(pointOutRequest, pointOutRequest.getPointOutEntry(),
				DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
	}

	/**
	 * Caching is switched off before the run, as in the other card and timeline loaders.
	 */
	public void loadCard(String uid, String timelineId, boolean isGetNewData, DataCallback callback) {
		CardLoadRequest request = new CardLoadRequest(appContext, uid, timelineId,
				isGetNewData);
		request.setUseCache(false);
		runOperateHttpFirst(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
	}
	/**
	 * VirtualAccountRequest names its holder getEntry, as do VerifyCodeRequest,
	 * SetPayPasswordRequest, TextBaseBuilder and DuibaRequest.
	 */
	public void getVirtualAccount(String userId,String userToken,int appId,DataCallback callback){
		VirtualAccountRequest request=new VirtualAccountRequest(userId, userToken, appId);
		runOperateHttpOnly(request, request.getEntry(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	/**
	 * Takes the same uid, token and appId triple as getBuyHistory and getVirtualAccount; the
	 * holder is getChargeHistory.
	 */
	public void getChargeHistory(String userId,String userToken,int appId,DataCallback callback){
		ChargeHistoryRequest request=new ChargeHistoryRequest(userId, userToken, appId);
		runOperateHttpOnly(request, request.getChargeHistory(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	/**
	 * setUids and setUseCache must come before runOperateHttpFirst, because that call starts the
	 * request at once. The listener gets the getUsers holder, and the set is handed over as given.
	 */
	public void getUserList(Set<String> uids, DataCallback callback) {
		UserListRequest request = new UserListRequest(appContext);
		request.setUids(uids);
		request.setUseCache(false);
		runOperateHttpFirst(request, request.getUsers(),
				DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
	}
	
	/**
	 * type is passed through to SendCodeRequest unchanged; this class gives it no meaning of its
	 * own.
	 */
	public void sendSmsCode(String zone, String phone,
			int type, DataCallback callback) {
		SendCodeRequest request = new SendCodeRequest(zone, phone, type);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	/**
	 * Sends the token and appid along with zone and phone; the holder is getEntry.
	 */
	public void verifyCode(String uid, String usertoken, int appid, String zone, String phone,
			DataCallback callback) {
		VerifyCodeRequest request = new VerifyCodeRequest(uid, usertoken, appid, zone, phone);
		runOperateHttpOnly(request, request.getEntry(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	public void smsLogin(String zone, String phone, DataCallback callback) {
		SmsLoginRequest request = new SmsLoginRequest(zone, phone);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	public void verifySmsCode(String zone, String phone, String code,
			DataCallback callback) {
		SmsVerifyRequest request = new SmsVerifyRequest(zone, phone, code);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	public void getExchangeRecord(String uid, String usertoken,
			String sn, DataCallback callback) {
		ExchangeRecordRequest request = new ExchangeRecordRequest(uid,
				usertoken, sn);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	/**
	 * Takes no user arguments; it starts the request with doRequest while asking for
	 * USE_HTTP_ONLY.
	 */
	public void getExchangeProducts(DataCallback callback) {
		ExchangeProductRequest request = new ExchangeProductRequest();
		runOperateHttpFirst(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	/**
	 * Passes the caller's context, not appContext, into LoginRequest.
	 */
	public void login(Context context, String zone, String userName,
			String password, DataCallback callback) {
		BaseUserRequest request = new LoginRequest(context, zone, userName, password);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	/**
	 * One of two overloads: this one builds the action from a CardItem and the other from a ready
	 * JSON string, and both deliver getResult.
	 */
	public void addCardAction(Card.CardItem item, DataCallback callback) {
		CardActionRequest request = new CardActionRequest(item);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	/**
	 * Logs in with an existing uid and token, using the caller's context.
	 */
	public void tokenLogin(Context context, String uid, String usertoken,
			DataCallback callback) {
		BaseUserRequest request = new TokenLoginRequest(context, uid, usertoken);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	public void addCardAction(String json, DataCallback callback) {
		CardActionRequest request = new CardActionRequest(json);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	/**
	 * This UpdateUserRequest constructor takes the account fields. updateUserProfile uses another
	 * constructor with the personal profile fields.
	 */
	public void updateUser(String uid, String usertoken, String userName,
			String nickName, String url, String password, String desc,
			boolean pushEmail, DataCallback callback) {
		BaseUserRequest request = new UpdateUserRequest(uid, usertoken, userName,
				nickName, url, password, desc, pushEmail);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}

	/**
	 * The holder is getResponse rather than getResult.
	 */
	public void submitComment(MultiComment.CommentItem item, DataCallback callback) {
		CommentSubmitRequest request = new CommentSubmitRequest(item);
		runOperateHttpOnly(request, request.getResponse(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	public void changePassword(String uid, String usertoken, String userName,
			String password,String newpassword, DataCallback callback) {
		BaseUserRequest request = new ChangePasswordRequest(uid, usertoken, userName,
				password,newpassword);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	/**
	 * The third argument is 0 here; unfavoriteCard builds the same request with 1, and that number
	 * is the only difference between the two calls.
	 */
	public void favoriteCard(String uid, String cardId, DataCallback callback) {
		CardFavoriteRequest request = new CardFavoriteRequest(uid, cardId, 0);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	/**
	 * Shares the UpdateUserRequest type with updateUser but is built from profile fields such as
	 * sex, birthday and income.
	 */
	public void updateUserProfile(String uid, String usertoken,
			String realName,int sex, String birthday, String province,
			String city,String industry, String position,String income,String telephone,
			DataCallback callback) {
		BaseUserRequest request = new UpdateUserRequest(uid, usertoken, realName,
				sex,birthday,province,city,industry,position,income,telephone);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
    /**
     * Passes the caller's context. TextBaseBuilder is run like any other request and delivers
     * getEntry.
     */
    public void getTextBase(Context context, String articleid, String resid, int actiontype, int actionpostion, DataCallback callback) {
        TextBaseBuilder request = new TextBaseBuilder(context, articleid, resid, actiontype,  actionpostion);
        runOperateHttpOnly(request, request.getEntry(),
                DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }
	/**
	 * Builds a LoginRequest from the stored appContext with a UserInfo, avatar, code and type.
	 * uploadImage is the method that uses UploadAvatarRequest.
	 */
	public void uploadAvatar(String zone, UserInfo user, String avatar, String code,int type,DataCallback callback) {
		BaseUserRequest request = new LoginRequest(appContext,zone,user,avatar,code,type);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}

	/**
	 * The user list and refreshList are forwarded unchanged, and the holder is getResponse.
	 */
	public void getFollowState(String uid,List<UserCardInfoList.UserCardInfo> user, boolean refreshList,
			DataCallback callback) {
		FollowStateRequest request = new FollowStateRequest(uid, user, refreshList);
		runOperateHttpOnly(request, request.getResponse(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	/**
	 * Overload of createOrder that also sends the address, name and phone; both use
	 * CreateOrderRequest and deliver getResponse.
	 */
	public void createOrderWithAddress(String userId, String userToken,
			String goodsId, String address, String uname, String phone,
			DataCallback callback) {
		CreateOrderRequest request = new CreateOrderRequest(userId, userToken,
				goodsId, address, uname, phone);
		runOperateHttpOnly(request, request.getResponse(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}

	public void createOrder(String userId, String userToken, String goodsId,
			DataCallback callback) {
		CreateOrderRequest request = new CreateOrderRequest(userId, userToken,
				goodsId);
		runOperateHttpOnly(request, request.getResponse(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	public void register(String zone, String userName, String password,
                         String code, String phone,String nick,DataCallback callback) {
		RegisterRequest request = new RegisterRequest(zone, userName, password,
				code, phone,nick);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}

	/**
	 * activeRuleIds is a single String passed to the request as is.
	 */
	public void getActionRules(String uid,String usertoken,String activeRuleIds, DataCallback callback){
		ActionRuleRequest request = new ActionRuleRequest(uid,usertoken,activeRuleIds);
		runOperateHttpOnly(request, request.getResponse(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	/**
	 * AccountType takes bindType right after uid, before usertoken, which differs from this
	 * method's parameter order; keep that order when editing the call.
	 */
	public void bindAccount(String zone, String uid, String usertoken, int bindType,
			String userName, String code,DataCallback callback) {
		AccountType request = new AccountType(zone, uid,bindType,usertoken,userName,code);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	/**
	 * Builds SetPayPasswordRequest from appid, password and code; the holder is getEntry.
	 */
	public void resetPasswordByCode(String uid, String usertoken, int appid,
			String password, String code, DataCallback callback) {
		SetPayPasswordRequest request = new SetPayPasswordRequest(uid, usertoken,appid,password,code);
		runOperateHttpOnly(request, request.getEntry(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	public void unfavoriteCard(String uid, String ids, DataCallback callback) {
		CardFavoriteRequest request = new CardFavoriteRequest(uid, ids, 1);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	/**
	 * Sends the image found at imagePath through UploadAvatarRequest.
	 */
	public void uploadImage(String imagePath, DataCallback callback) {
		UploadAvatarRequest request = new UploadAvatarRequest(imagePath);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	public void deleteCard(String uid, String cardId, DataCallback callback) {
		DeleteCardRequest request = new DeleteCardRequest(uid, cardId);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}


	/**
	 * 取消关注
	 */
	public void unfollow(String uid,List<UserCardInfoList.UserCardInfo> users, boolean refreshList, DataCallback callback) {
		// Takes the same arguments as getFollowState but delivers getResult instead of
		// getResponse.
		UnfollowRequest request = new UnfollowRequest(uid,users,refreshList);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	/**
	 * The exchange-code requests take the stored appContext as their last argument.
	 */
	public void checkExchangeCode(String userId, String userToken, String sn, DataCallback callback) {
		CheckExchangeCodeRequest request = new CheckExchangeCodeRequest(userId, userToken, sn, appContext);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	/**
	 * All the address fields go straight into SubmitExchangeCodeRequest together with appContext.
	 */
	public void submitExchangeCode(String userId, String userToken, String sn, String name, String phone, String address, String province, String city, DataCallback callback) {
		SubmitExchangeCodeRequest request = new SubmitExchangeCodeRequest(userId, userToken, sn, name, phone, address, province, city, appContext);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
	
	/**
	 * images is forwarded as given, and the caller's context is used.
	 */
	public void sendFeedback(Context context,String subject, String name, String emailOrPhone, List<String> images,
			DataCallback callback) {
		FeedbackRequest request = new FeedbackRequest(context,subject, name, emailOrPhone, images);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}

	/**
	 * Runs through doRequest with USE_HTTP_FIRST.
	 */
	public void getCardUser(String uid, String token, DataCallback callback) {
		CardUserRequest request = new CardUserRequest(uid, token);
		runOperateHttpFirst(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
	}

	/**
	 * The holder is getActive; the request is started with doRequest while asking for
	 * USE_HTTP_ONLY.
	 */
	public void activate(String uid, String token, DataCallback callback) {
		ActiveRequest request = new ActiveRequest(uid, token);
		runOperateHttpFirst(request, request.getActive(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}

    /**
     * Passes the caller's context and delivers getResult through asyncRequest.
     */
    public void getCardSync(Context context,String userId, String authToken, DataCallback callback) {
        CardSyncRequest request = new CardSyncRequest(context,userId, authToken);
        runOperateHttpOnly(request, request.getResult(),
                DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
    }
	
	/**
	 * items, commentId and isGetNewData are forwarded; the request runs through doRequest with
	 * USE_HTTP_FIRST.
	 */
	public void getCommentList(ArrayList<Card.CardItem> items, int commentId, boolean isGetNewData, DataCallback callback) {
		CommentListRequest request = new CommentListRequest(items, commentId, isGetNewData);
		runOperateHttpFirst(request, request.getResult(), DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
	}
	
	/**
	 * Typed as TimelineBaseRequest, so the holder comes from that base type's getResult.
	 */
	public void getCardDetail(String cardId, DataCallback callback) {
		TimelineBaseRequest request = new CardDetailRequest(cardId);
		runOperateHttpFirst(request, request.getResult(), DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
	}
	
	/**
	 * The request is built from appContext and articleId, with empty strings for its last two
	 * arguments.
	 */
	public void getArticleComment(String articleId, String uid, DataCallback callback) {
		TimelineBaseRequest request = new ArticleCardRequest(appContext, articleId, "", "");
		runOperateHttpFirst(request, request.getResult(), DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
	}

	/**
	 * The holder is getOrder.
	 */
	public void getUserOrders(String uid, String usertoken, DataCallback callback) {
		UserOrderListRequest request = new UserOrderListRequest(uid, usertoken);
		runOperateHttpOnly(request, request.getOrder(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}

	public void getDuiba(String uid, String token, DataCallback callback) {
		DuibaRequest request = new DuibaRequest(uid, token);
		runOperateHttpOnly(request, request.getEntry(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}

	/**
	 * Deletes the account; the callback gets the ErrorInfo only when the server deleted it.
	 */
	public void deleteAccount(String uid, String token, DataCallback callback) {
		DeleteAccountRequest request = new DeleteAccountRequest(uid, token);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}

	/** The coin balance and the action rules (ActionRuleList). */
	public void fetchActionRules(String uid, String token, DataCallback callback) {
		// Uses asyncRequest with USE_HTTP_ONLY, unlike fetchGoods, which uses doRequest with
		// USE_HTTP_FIRST.
		ActionRuleListRequest request = new ActionRuleListRequest(uid, token);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}

	/** The goods coins buy (Goods); the reply is cached. */
	public void fetchGoods(DataCallback callback) {
		GoodsRequest request = new GoodsRequest();
		runOperateHttpFirst(request, request.getGoods(),
				DataFetchMode.FetchMode.USE_HTTP_FIRST, callback);
	}

	/** The card profile of uid (UserCardInfoList.UserCardInfo), as seen by visitorUid (may be null). */
	public void getUserCardInfo(String uid, String visitorUid, DataCallback callback) {
		// Runs through asyncRequest with USE_HTTP_ONLY and delivers getResult.
		UserCardInfoRequest request = new UserCardInfoRequest(uid, visitorUid);
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}

	/** The messages of uid newer than lastReadId (Message). */
	public void getMessageList(String uid, String lastReadId, DataCallback callback) {
		MessageListRequest request = new MessageListRequest(uid, lastReadId);
		// Started with asyncRequest and USE_HTTP_ONLY; the listener receives getResult on success
		// or null on failure.
		runOperateHttpOnly(request, request.getResult(),
				DataFetchMode.FetchMode.USE_HTTP_ONLY, callback);
	}
}
