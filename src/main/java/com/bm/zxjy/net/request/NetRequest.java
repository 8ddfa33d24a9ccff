/*
 * Sends POST requests through AbHttpUtil and turns each outcome into calls on the CommCallback
 * given to the constructor, passing back the caller's int tag so one callback can tell several
 * requests apart. Each public method checks connectivity, may show a MyProgressDialog while the
 * request runs, and in onSuccess screens the raw body for two marker strings. It then parses the
 * body with Gson into the requested BaseResponse subclass and routes on its error code. The four
 * methods differ only in which MyProgressDialog static flag onFinish sets, and in that all but
 * httpPost drop error code 10003 without any callback.
 */
package com.bm.zxjy.net.request;

import android.content.Context;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.bm.zxjy.R;
import com.bm.zxjy.net.callback.CommCallback;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.callback.EmptyDataCallback;
import com.bm.zxjy.net.callback.PageDataCallback;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.Tools;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.MyProgressDialog;
import com.google.gson.Gson;

/***
 * 网络请求
 *
 */
public class NetRequest {

    /**
     * Context used for the connectivity check, toasts and the 1004 message; when it is null, each
     * request falls back to its own context argument.
     */
    private Context mContext;
    /**
     * Receiver of every result; its runtime type (DataCallback, EmptyDataCallback or
     * PageDataCallback) decides which success method is called and whether loadFinish is called.
     */
    private CommCallback mBack;
    /**
     * Shared HTTP client, obtained from AbHttpUtil.getInstance with the constructor's context.
     */
    private AbHttpUtil httpUtil;

    /**
     * Binds one callback to every request made through this instance, so all requests share mBack
     * and are told apart only by their tag.
     */
    public NetRequest(Context context, CommCallback back) {
        this.mContext = context;
        this.httpUtil = AbHttpUtil.getInstance(context);
        this.mBack = back;
    }

    /**
     * Posts params to url and reports back through mBack with tag. isRefresh is passed only to
     * PageDataCallback.success, and clazz is the Gson target type. dialog decides whether the
     * progress dialog is shown, msgId is passed with context to MyProgressDialog.getIntence, and
     * context is also the fallback when mContext is null. Error code 1004 clears the stored token;
     * every other non-OK code reaches faild with the parsed response.
     */
    public void httpPost(final String url, final AbRequestParams params, final boolean isRefresh, final Class<? extends BaseResponse> clazz, final int tag, final boolean dialog, final int msgId, final Context context) {
        try {
            // 是否有网络
            if (!Tools.T_Network.isNetworkAvailable(mContext == null ? context : mContext)) {
                // Nothing is sent, so no dialog appears and no onFinish hook, including
                // loadFinish, runs for this request.
                mBack.noNet(tag);
                return;
            }
        } catch (Exception e) {
            // The exception is only logged and execution falls through to the post, so a failing
            // check behaves like an available network.
            e.printStackTrace();
        }
        // The anonymous listener captures the method's parameters, which is why they are all
        // declared final.
        this.httpUtil.post(url, params, new AbStringHttpResponseListener() {

            // 显示加载框
            @Override
            public void onStart() {
                // The dialog always comes from the context argument, never from mContext; it is
                // shown only when the caller asked for one and it is not already showing.
                MyProgressDialog progressDialog = MyProgressDialog.getIntence(context, msgId);
                if (!progressDialog.isShow() && dialog) {
                    progressDialog.show();
                }
            }

            @Override
            public void onFinish() {
                // Here dialog is the local MyProgressDialog, shadowing the boolean parameter, so
                // the dismiss happens whenever the dialog is showing, even for a request that
                // passed dialog = false.
                MyProgressDialog dialog = MyProgressDialog.getIntence(context, msgId);
                if (dialog.isShow()) {
                    // Sets the static net tag to 1 before dismissing; httpPostTwo, Three and Four
                    // set net_tag_one, net_tag_two and net_tag_three instead, so each method
                    // touches its own flag.
                    MyProgressDialog.setNet_tag(1);
                    dialog.dismiss();
                }
                // Only PageDataCallback learns of completion here, through loadFinish; the
                // DataCallback and EmptyDataCallback branches do nothing. The checks run in order,
                // so a callback implementing both DataCallback and PageDataCallback never gets
                // loadFinish.
                if (mBack instanceof DataCallback) {

                } else if (mBack instanceof EmptyDataCallback) {

                } else if (mBack instanceof PageDataCallback) {
                    ((PageDataCallback) mBack).loadFinish(tag);
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Transport failures show the error, then reach the caller through netExc.
                if (error != null) {
                    // Uses mContext, or the context argument when that is null; statusCode and
                    // content are ignored here.
                    WidgetTools.WT_Toast.showToast((mContext == null) ? context : mContext, error.getMessage(), 200);
                }
                mBack.netExc(tag);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // A null body or any status other than 200 skips parsing entirely and falls to the
                // final else, which reports netExc.
                if (null != content && 200 == statusCode) {
                    // Bodies containing either marker string are rejected before Gson sees them,
                    // each with its own fixed info message passed to faild.
                    if (content.contains("[status] =>")) {
                        BaseResponse response = new BaseResponse();
                        response.info = "正在调试接口,请联系客服?..";
                        mBack.faild(tag, response);
                        return;
                    } else if (content.contains("error</b>:")) {
                        BaseResponse response = new BaseResponse();
                        response.info = "接口异常...";
                        mBack.faild(tag, response);
                        return;
                    }
                    // clazz must be BaseResponse or a subclass so the result can be read through
                    // the shared error and info fields.
                    Gson gson = new Gson();
                    BaseResponse response = null;
                    try {
                        // Any parse exception, such as a body that is not valid JSON for clazz,
                        // becomes a faild with a fixed parse-error message instead of propagating
                        // out of the listener.
                        response = gson.fromJson(content, clazz);
                    } catch (Exception e) {
                        response = new BaseResponse();
                        response.info = "数据解析异常,请联系客服?..";
                        mBack.faild(tag, response);
                        return;
                    }
                    // 空响应体解析结果为null
                    if (null == response) {
                        response = new BaseResponse();
                        response.info = "数据解析异常,请联系客服?..";
                        mBack.faild(tag, response);
                        return;
                    }
                    // Routes on response.error, compared as a string: R_OK dispatches to the
                    // success method matching mBack's type, checked as DataCallback, then
                    // EmptyDataCallback, then PageDataCallback; a callback of none of these types
                    // gets nothing.
                    if (null != response && BaseResponse.R_OK.equals(response.error)) {
                        if (mBack instanceof DataCallback) {
                            ((DataCallback) mBack).success(response, tag);
                        } else if (mBack instanceof EmptyDataCallback) {
                            ((EmptyDataCallback) mBack).success(tag);
                        } else if (mBack instanceof PageDataCallback) {
                            ((PageDataCallback) mBack).success(response, isRefresh, tag);
                        }
                    } else if ("1004".equals(response.error)) {
                        // Code 1004 clears the token string held by the Token singleton before the
                        // caller is told, so later requests start without it.
                        Token.getInstance().setToken_str(null);
                        BaseResponse responseToken = new BaseResponse();
                        // Without mContext the context argument gives the message.
                        responseToken.info = ((mContext == null) ? context : mContext).getString(R.string.network_not_connected);
                        // The caller receives the substituted response carrying
                        // network_not_connected, not the server's, so any other fields of the
                        // parsed response are lost.
                        mBack.faild(tag, responseToken);
                        return;
                    } else {
                        // Any other error code passes the parsed response itself to faild, so the
                        // caller can read the server's own info.
                        mBack.faild(tag, response);
                    }
                } else {
                    // Example: a 500 status, or 200 with a null body, ends here as netExc(tag).
                    mBack.netExc(tag);
                }
            }
        });
    }


    /**
     * Same flow as httpPost, except that onFinish sets MyProgressDialog's net_tag_one and error
     * code 10003 produces no callback at all from onSuccess.
     */
    public void httpPostTwo(final String url, final AbRequestParams params, final boolean isRefresh, final Class<? extends BaseResponse> clazz, final int tag, final boolean dialog, final int msgId, final Context context) {
        try {
            // 是否有网络
            if (!Tools.T_Network.isNetworkAvailable(mContext == null ? context : mContext)) {
                mBack.noNet(tag);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.httpUtil.post(url, params, new AbStringHttpResponseListener() {

            // 显示加载框
            @Override
            public void onStart() {
                MyProgressDialog progressDialog = MyProgressDialog.getIntence(context, msgId);
                if (!progressDialog.isShow() && dialog) {
                    progressDialog.show();
                }
            }

            @Override
            public void onFinish() {
                MyProgressDialog dialog = MyProgressDialog.getIntence(context, msgId);
                if (dialog.isShow()) {
                    // Sets this method's own flag, net_tag_one, rather than the one httpPost sets.
                    MyProgressDialog.setNet_tag_one(1);
                    dialog.dismiss();
                }
                if (mBack instanceof DataCallback) {

                } else if (mBack instanceof EmptyDataCallback) {

                } else if (mBack instanceof PageDataCallback) {
                    ((PageDataCallback) mBack).loadFinish(tag);
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                if (error != null) {
                    WidgetTools.WT_Toast.showToast((mContext == null) ? context : mContext, error.getMessage(), 200);
                }
                mBack.netExc(tag);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                if (null != content && 200 == statusCode) {
                    if (content.contains("[status] =>")) {
                        BaseResponse response = new BaseResponse();
                        response.info = "正在调试接口,请联系客服?..";
                        mBack.faild(tag, response);
                        return;
                    } else if (content.contains("error</b>:")) {
                        BaseResponse response = new BaseResponse();
                        response.info = "接口异常...";
                        mBack.faild(tag, response);
                        return;
                    }
                    Gson gson = new Gson();
                    BaseResponse response = null;
                    try {
                        response = gson.fromJson(content, clazz);
                    } catch (Exception e) {
                        response = new BaseResponse();
                        response.info = "数据解析异常,请联系客服?..";
                        mBack.faild(tag, response);
                        return;
                    }
                    // 空响应体解析结果为null
                    if (null == response) {
                        response = new BaseResponse();
                        response.info = "数据解析异常,请联系客服?..";
                        mBack.faild(tag, response);
                        return;
                    }
                    if (null != response && BaseResponse.R_OK.equals(response.error)) {
                        if (mBack instanceof DataCallback) {
                            ((DataCallback) mBack).success(response, tag);
                        } else if (mBack instanceof EmptyDataCallback) {
                            ((EmptyDataCallback) mBack).success(tag);
                        } else if (mBack instanceof PageDataCallback) {
                            ((PageDataCallback) mBack).success(response, isRefresh, tag);
                        }
                    } else if ("1004".equals(response.error)) {
                        // As in httpPost, 1004 clears the token and reports network_not_connected
                        // through faild.
                        Token.getInstance().setToken_str(null);
                        BaseResponse responseToken = new BaseResponse();
                        responseToken.info = ((mContext == null) ? context : mContext).getString(R.string.network_not_connected);
                        mBack.faild(tag, responseToken);
                        return;
                    } else if ("10003".equals(response.error)) {
                        // 10003 不回调失败
                    } else {
                        // Reached for every code other than R_OK, 1004 and 10003.
                        mBack.faild(tag, response);
                    }
                } else {
                    // A null body or a non-200 status still reports netExc, exactly as in
                    // httpPost.
                    mBack.netExc(tag);
                }
            }
        });
    }


    /**
     * Identical to httpPostTwo apart from the flag onFinish sets, net_tag_two; 10003 is likewise
     * dropped without a callback.
     */
    public void httpPostThree(final String url, final AbRequestParams params, final boolean isRefresh, final Class<? extends BaseResponse> clazz, final int tag, final boolean dialog, final int msgId, final Context context) {
        try {
            // 是否有网络
            if (!Tools.T_Network.isNetworkAvailable(mContext == null ? context : mContext)) {
                mBack.noNet(tag);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.httpUtil.post(url, params, new AbStringHttpResponseListener() {

            // 显示加载框
            @Override
            public void onStart() {
                MyProgressDialog progressDialog = MyProgressDialog.getIntence(context, msgId);
                if (!progressDialog.isShow() && dialog) {
                    progressDialog.show();
                }
            }

            @Override
            public void onFinish() {
                MyProgressDialog dialog = MyProgressDialog.getIntence(context, msgId);
                if (dialog.isShow()) {
                    // This method's own flag, net_tag_two.
                    MyProgressDialog.setNet_tag_two(1);
                    dialog.dismiss();
                }
                if (mBack instanceof DataCallback) {

                } else if (mBack instanceof EmptyDataCallback) {

                } else if (mBack instanceof PageDataCallback) {
                    ((PageDataCallback) mBack).loadFinish(tag);
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                if (error != null) {
                    WidgetTools.WT_Toast.showToast((mContext == null) ? context : mContext, error.getMessage(), 200);
                }
                mBack.netExc(tag);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                if (null != content && 200 == statusCode) {
                    if (content.contains("[status] =>")) {
                        BaseResponse response = new BaseResponse();
                        response.info = "正在调试接口,请联系客服?..";
                        mBack.faild(tag, response);
                        return;
                    } else if (content.contains("error</b>:")) {
                        BaseResponse response = new BaseResponse();
                        response.info = "接口异常...";
                        mBack.faild(tag, response);
                        return;
                    }
                    Gson gson = new Gson();
                    BaseResponse response = null;
                    try {
                        response = gson.fromJson(content, clazz);
                    } catch (Exception e) {
                        response = new BaseResponse();
                        response.info = "数据解析异常,请联系客服?..";
                        mBack.faild(tag, response);
                        return;
                    }
                    // 空响应体解析结果为null
                    if (null == response) {
                        response = new BaseResponse();
                        response.info = "数据解析异常,请联系客服?..";
                        mBack.faild(tag, response);
                        return;
                    }
                    if (null != response && BaseResponse.R_OK.equals(response.error)) {
                        if (mBack instanceof DataCallback) {
                            ((DataCallback) mBack).success(response, tag);
                        } else if (mBack instanceof EmptyDataCallback) {
                            ((EmptyDataCallback) mBack).success(tag);
                        } else if (mBack instanceof PageDataCallback) {
                            ((PageDataCallback) mBack).success(response, isRefresh, tag);
                        }
                    } else if ("1004".equals(response.error)) {
                        // Code 1004 clears the stored token and substitutes the
                        // network_not_connected message.
                        Token.getInstance().setToken_str(null);
                        BaseResponse responseToken = new BaseResponse();
                        responseToken.info = ((mContext == null) ? context : mContext).getString(R.string.network_not_connected);
                        mBack.faild(tag, responseToken);
                        return;
                    } else if ("10003".equals(response.error)) {
                        // 10003 不回调失败
                    } else {
                        // Example: error 10003 reaches no callback from onSuccess, while any other
                        // non-OK, non-1004 code ends here as faild with the server's response.
                        mBack.faild(tag, response);
                    }
                } else {
                    // Null body or non-200 status.
                    mBack.netExc(tag);
                }
            }
        });
    }


    /**
     * Identical to httpPostTwo apart from the flag onFinish sets, net_tag_three; 10003 is likewise
     * dropped without a callback.
     */
    public void httpPostFour(final String url, final AbRequestParams params, final boolean isRefresh, final Class<? extends BaseResponse> clazz, final int tag, final boolean dialog, final int msgId, final Context context) {
        try {
            // 是否有网络
            if (!Tools.T_Network.isNetworkAvailable(mContext == null ? context : mContext)) {
                mBack.noNet(tag);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.httpUtil.post(url, params, new AbStringHttpResponseListener() {

            // 显示加载框
            @Override
            public void onStart() {
                MyProgressDialog progressDialog = MyProgressDialog.getIntence(context, msgId);
                if (!progressDialog.isShow() && dialog) {
                    progressDialog.show();
                }
            }

            @Override
            public void onFinish() {
                MyProgressDialog dialog = MyProgressDialog.getIntence(context, msgId);
                if (dialog.isShow()) {
                    // This method's own flag, net_tag_three.
                    MyProgressDialog.setNet_tag_three(1);
                    dialog.dismiss();
                }
                if (mBack instanceof DataCallback) {

                } else if (mBack instanceof EmptyDataCallback) {

                } else if (mBack instanceof PageDataCallback) {
                    ((PageDataCallback) mBack).loadFinish(tag);
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                if (error != null) {
                    WidgetTools.WT_Toast.showToast((mContext == null) ? context : mContext, error.getMessage(), 200);
                }
                mBack.netExc(tag);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                if (null != content && 200 == statusCode) {
                    if (content.contains("[status] =>")) {
                        BaseResponse response = new BaseResponse();
                        response.info = "正在调试接口,请联系客服?..";
                        mBack.faild(tag, response);
                        return;
                    } else if (content.contains("error</b>:")) {
                        BaseResponse response = new BaseResponse();
                        response.info = "接口异常...";
                        mBack.faild(tag, response);
                        return;
                    }
                    Gson gson = new Gson();
                    BaseResponse response = null;
                    try {
                        response = gson.fromJson(content, clazz);
                    } catch (Exception e) {
                        response = new BaseResponse();
                        response.info = "数据解析异常,请联系客服?..";
                        mBack.faild(tag, response);
                        return;
                    }
                    // 空响应体解析结果为null
                    if (null == response) {
                        response = new BaseResponse();
                        response.info = "数据解析异常,请联系客服?..";
                        mBack.faild(tag, response);
                        return;
                    }
                    // When 10003 is dropped, a DataCallback or EmptyDataCallback hears nothing
                    // from onSuccess; the only possible signal is loadFinish from onFinish, and
                    // only for a PageDataCallback.
                    if (null != response && BaseResponse.R_OK.equals(response.error)) {
                        if (mBack instanceof DataCallback) {
                            ((DataCallback) mBack).success(response, tag);
                        } else if (mBack instanceof EmptyDataCallback) {
                            ((EmptyDataCallback) mBack).success(tag);
                        } else if (mBack instanceof PageDataCallback) {
                            ((PageDataCallback) mBack).success(response, isRefresh, tag);
                        }
                    } else if ("1004".equals(response.error)) {
                        // Code 1004 clears the stored token and substitutes the
                        // network_not_connected message.
                        Token.getInstance().setToken_str(null);
                        BaseResponse responseToken = new BaseResponse();
                        responseToken.info = ((mContext == null) ? context : mContext).getString(R.string.network_not_connected);
                        mBack.faild(tag, responseToken);
                        return;
                    } else if ("10003".equals(response.error)) {
                        // 10003 不回调失败
                    } else {
                        // Every remaining non-OK code hands the parsed server response to faild.
                        mBack.faild(tag, response);
                    }
                } else {
                    // Null body or non-200 status reports netExc.
                    mBack.netExc(tag);
                }
            }
        });
    }
}
