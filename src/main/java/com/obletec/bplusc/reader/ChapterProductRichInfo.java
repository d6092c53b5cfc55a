/*
 * Builds a simple order page in code, with the name, an optional price, and order and cancel
 * buttons, and subscribes to a paid chapter. onClick sends a subscribe request built from the
 * launch intent and the product. The presenter reports back through handler, and the message's
 * arg1 code reaches onOrdered on the main thread. A static instance lets other code find the open
 * page.
 */
package com.obletec.bplusc.reader;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotra.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.presenter.SubscribeContentPresenter;
import com.obletec.bplusc.presenter.model.ContentProductInfo;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.util.ErrorMessages;

/**
 * 描述：收费章节的订购页，阅读页以请求码10打开。Intent带CONTENT_ID_TAG、CHAPTER_ID_TAG、BOOKNAME_TAG、
 * CHAPTER_FETCHREMAINING_TAG和商品CONTENT_PRODUCT_INFO（可无）。订购经SubscribeContentPresenter发出，是否订购成功由服务端
 * 决定：成功时取到的章节交给阅读页（handleResult，请求类型9），以结果2带PRODUCT_PRICE返回；未订购（2053）、余额不足（2049）、
 * 网络和登录的问题只提示，可再订购或取消。取消为结果1，其他失败为结果3。
 */
public class ChapterProductRichInfo extends CMActivity implements View.OnClickListener {
    /**
     * Static, so it points at the most recently created page until that page is destroyed;
     * onDestroy clears it only while it still refers to that page.
     */
    private static ChapterProductRichInfo instance;

    private ContentProductInfo product;

    private Button orderButton;

    private SubscribeContentPresenter presenter;

    /**
     * Bound to the main looper so onOrdered can touch views; arg1 is the result code and obj the
     * fetched content.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onOrdered(msg.arg1, msg.obj);
        }
    };

    /**
     * @return 打开着的订购页，没有时为null
     */
    public static ChapterProductRichInfo getInstance() {
        return instance;
    }

    public String getProductName() {
        // Without a product, the name comes from the BOOKNAME_TAG extra, which may itself be null.
        return product == null ? getIntent().getStringExtra("BOOKNAME_TAG") : product.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        product = (ContentProductInfo) getIntent().getSerializableExtra("CONTENT_PRODUCT_INFO");
        // Result 1 is set up front, so leaving by the back key or cancel reports a cancel unless
        // onOrdered sets another result later.
        setResult(1);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setText(getProductName());
        layout.addView(name);
        // The price row appears only when a product with a non-null price was passed.
        if (product != null && product.price != null) {
            TextView price = new TextView(this);
            price.setText(getString(R.string.reader_online_price, product.price));
            layout.addView(price);
        }
        orderButton = new Button(this);
        orderButton.setText(R.string.reader_online_order);
        orderButton.setOnClickListener(this);
        layout.addView(orderButton);
        Button cancel = new Button(this);
        cancel.setText(R.string.button_cancel);
        cancel.setOnClickListener(this);
        layout.addView(cancel);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the order button, here the cancel button, closes the page with the
        // preset result 1.
        if (v != orderButton) {
            finish();
            return;
        }
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putString("fetchRemaining", intent.getStringExtra("CHAPTER_FETCHREMAINING_TAG"));
        // Without a product, productId and catalogId are sent as null.
        bundle.putString("productId", product == null ? null : product.getProductId());
        bundle.putString("contentId", intent.getStringExtra("CONTENT_ID_TAG"));
        bundle.putString("chapterId", intent.getStringExtra("CHAPTER_ID_TAG"));
        bundle.putString("catalogId", product == null ? null : product.getCatalogId());
        bundle.putInt("pageOrder", 0);
        // Disabled while the request is pending so a second tap cannot send a duplicate order;
        // onOrdered re-enables it for every code.
        orderButton.setEnabled(false);
        presenter = new SubscribeContentPresenter(handler);
        presenter.sendRequest(bundle);
    }

    private void onOrdered(int code, Object result) {
        orderButton.setEnabled(true);
        switch (code) {
            // Codes 0, 2022 and 2017 all count as success: the content goes to the open
            // BookReader, if any, and the page returns result 2 with the price.
            case 0:
            case 2022:
            case 2017:
                if (BookReader.getInstance() != null) {
                    BookReader.getInstance().handleResult(String.valueOf(code), SubscribeContentPresenter.REQUEST_TYPE, result);
                }
                setResult(2, new Intent().putExtra("PRODUCT_PRICE", product == null ? null : product.price));
                finish();
                break;
            // These codes leave the page open for another try; 2049 has its own message, while the
            // others look theirs up in ErrorMessages.
            case 2049:
                Toast.makeText(this, R.string.server_response_2049, Toast.LENGTH_LONG).show();
                break;
            case 2053:
            case 7071:
            case 9009:
            case -1:
            case -2:
                Toast.makeText(this, ErrorMessages.getMessage(String.valueOf(code)), Toast.LENGTH_LONG).show();
                break;
            // Any other code, for example 1, returns result 3 and closes.
            default:
                setResult(3);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // presenter stays null when the order button was never tapped.
        if (presenter != null) {
            presenter.release();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
