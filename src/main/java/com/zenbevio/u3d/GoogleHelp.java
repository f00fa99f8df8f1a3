/*
 * Routes the remaining game commands to Play Billing and Google sign-in, and reports each outcome
 * back through NativeCmd.SendMessageResult. Each billing command starts an asynchronous request.
 * Its listener later sends the response code plus a JSON body whose "type" echoes the command, so
 * the game can match each answer to its request. All billing commands share m_BillingClient, so
 * CMD_GG_CONNECT has to finish setup before the others can get results. Purchases made through a
 * launched flow arrive in onPurchasesUpdated. Sign-in results arrive through onActivityResult,
 * which the host must call with its own activity results. The static json helper is also used by
 * the Facebook and referrer classes.
 */
package com.zenbevio.u3d;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Play billing and Google sign-in: takes every command that ClientActivity's own switch does not
 * handle. Billing answers CMD_GG_PAY_RESULT with the billing code and {"type": cmd, ...}; sign-in
 * answers CMD_GG_RESULT.
 */
public class GoogleHelp implements PurchasesUpdatedListener {

    // Must differ from the photo codes 1000, 1001, the permission code 1003 and Facebook's login.
    static final int RC_SIGN_IN = 2002;

    /**
     * One client serves every billing call. It is built with this object as its purchase listener.
     */
    BillingClient m_BillingClient;
    GoogleSignInClient m_SignInClient;

    public GoogleHelp(Application app) {
        m_BillingClient = BillingClient.newBuilder(app).setListener(this).enablePendingPurchases().build();
        // requestEmail is what lets the signed-in account later return an address from getEmail.
        m_SignInClient = GoogleSignIn.getClient(app,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
    }

    /**
     * The return value is "" for every command, because every answer is sent asynchronously. An
     * unknown command does nothing.
     */
    public String OnCallNative(int cmd, String szParams) {
        switch (cmd) {
            case NativeCmd.CMD_GG_CONNECT:
                m_BillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult result) {
                        // The captured cmd becomes "type", so the game can tell that this is the
                        // answer to its connect request.
                        SendPayResult(cmd, result.getResponseCode(), null, null);
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
                break;
            case NativeCmd.CMD_GG_QUERY_LIST:
            case NativeCmd.CMD_GG_PAY:
                // Listing and paying share the product query; only CMD_GG_PAY goes on to launch a
                // purchase.
                QueryProducts(cmd, szParams);
                break;
            case NativeCmd.CMD_GG_QUERY_ORDER:
                // Only in-app products are queried, so subscriptions are not included in the
                // answer.
                m_BillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP).build(),
                        (result, purchases) -> SendPurchases(cmd, result, purchases));
                break;
            case NativeCmd.CMD_GG_FINISH_ORDER:
                // szParams is the purchase token. Consuming a purchase lets the same product be
                // bought again, and the answer echoes the token back.
                m_BillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(szParams).build(),
                        (result, token) -> SendPayResult(cmd, result.getResponseCode(), "token", token));
                break;
            case NativeCmd.CMD_GG_LOGIN:
                // The result comes back to onActivityResult under RC_SIGN_IN.
                ClientActivity.getInstance().startActivityForResult(m_SignInClient.getSignInIntent(), RC_SIGN_IN);
                break;
            case NativeCmd.CMD_GG_LOGOUT:
                m_SignInClient.signOut();
                // signOut runs asynchronously, but code 0 is sent at once without waiting for it
                // to finish.
                NativeCmd.SendMessageResult(NativeCmd.CMD_GG_RESULT, 0, json("type", cmd).toString());
                break;
        }
        return "";
    }

    /**
     * Lists the products of a comma-separated id list (117), or launches the billing flow for the
     * first (116). No ids answers DEVELOPER_ERROR without asking billing.
     */
    private void QueryProducts(final int cmd, String szIds) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // Empty input yields no ids. For example, " a, ,b" splits into " a", " " and " b"; the
        // blank one is skipped and the others are trimmed to "a" and "b".
        for (String id : TextUtils.isEmpty(szIds) ? new String[0] : szIds.split(",")) {
            if (!TextUtils.isEmpty(id.trim())) {
                products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id.trim())
                        .setProductType(BillingClient.ProductType.INAPP).build());
            }
        }
        if (products.isEmpty()) {
            // No billing request is made here; the game gets the error code straight away.
            SendPayResult(cmd, BillingClient.BillingResponseCode.DEVELOPER_ERROR, null, null);
            return;
        }
        m_BillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (result, details) -> {
                    int code = result.getResponseCode();
                    // Only a pay command whose query succeeded tries the purchase flow. List
                    // commands and failed queries fall through to the report below.
                    if (cmd == NativeCmd.CMD_GG_PAY && code == BillingClient.BillingResponseCode.OK) {
                        if (details.isEmpty()) {
                            // The query succeeded, but billing returned no details for any
                            // requested id.
                            code = BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
                        } else {
                            BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(
                                    Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(details.get(0)).build())).build();
                            code = m_BillingClient.launchBillingFlow(ClientActivity.getInstance(), params).getResponseCode();
                            if (code == BillingClient.BillingResponseCode.OK) {
                                // No answer is sent here; the purchase outcome comes later through
                                // onPurchasesUpdated.
                                return; // onPurchasesUpdated answers
                            }
                        }
                    }
                    // This part is reached by list queries and by pay attempts that failed. The
                    // code is sent along with whatever details came back.
                    JSONArray list = new JSONArray();
                    for (ProductDetails d : details) {
                        ProductDetails.OneTimePurchaseOfferDetails offer = d.getOneTimePurchaseOfferDetails();
                        list.put(json("id", d.getProductId(), "title", d.getTitle(),
                                "price", offer == null ? "" : offer.getFormattedPrice()));
                    }
                    SendPayResult(cmd, code, "products", list);
                });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Every purchase update is reported with type CMD_GG_PAY, whichever call started it.
        SendPurchases(NativeCmd.CMD_GG_PAY, result, purchases);
    }

    private void SendPurchases(int cmd, BillingResult result, List<Purchase> purchases) {
        JSONArray list = new JSONArray();
        // The purchases list can be null when the result is an error, and then an empty array is
        // sent.
        if (purchases != null) {
            for (Purchase p : purchases) {
                // Each purchase is sent with its raw JSON and its signature. It also carries the
                // token that CMD_GG_FINISH_ORDER later takes.
                list.put(json("json", p.getOriginalJson(), "signature", p.getSignature(), "token", p.getPurchaseToken()));
            }
        }
        SendPayResult(cmd, result.getResponseCode(), "purchases", list);
    }

    private void SendPayResult(int cmd, int code, String key, Object value) {
        // When key is null, json leaves that pair out. For example, the connect answer is just
        // {"type": cmd}.
        NativeCmd.SendMessageResult(NativeCmd.CMD_GG_PAY_RESULT, code, json("type", cmd, key, value).toString());
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false tells the caller that this request code is not sign-in's.
        if (requestCode != RC_SIGN_IN) {
            return false;
        }
        try {
            // getResult throws ApiException when sign-in fails or is cancelled, and that status
            // code is sent as the result code instead.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            NativeCmd.SendMessageResult(NativeCmd.CMD_GG_RESULT, 0, json("type", NativeCmd.CMD_GG_LOGIN,
                    "id", account.getId(), "email", account.getEmail(), "name", account.getDisplayName(),
                    "token", account.getIdToken()).toString());
        } catch (ApiException e) {
            NativeCmd.SendMessageResult(NativeCmd.CMD_GG_RESULT, e.getStatusCode(),
                    json("type", NativeCmd.CMD_GG_LOGIN).toString());
        }
        return true;
    }

    /**
     * A JSON object of key, value pairs; a null key is left out.
     */
    static JSONObject json(Object... keyValues) {
        JSONObject js = new JSONObject();
        try {
            // The loop stops when a key has no value after it. For example, json("a", 1, "b") puts
            // "a" and then stops, because at i = 2 the test 3 < 3 fails, so "b" is dropped.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                if (keyValues[i] != null) {
                    // A null value makes org.json's put remove the key, so null fields such as a
                    // missing email are left out.
                    js.put((String) keyValues[i], keyValues[i + 1]);
                }
            }
        } catch (JSONException e) {
            // On an error the pairs added so far are still returned.
            e.printStackTrace();
        }
        return js;
    }
}
