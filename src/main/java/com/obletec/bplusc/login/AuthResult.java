/*
 * Reads a serialized DescriptionResult reply from a file and copies user, alias, login image and
 * client-version data out of it. The constructor does all the work. It deserializes the root,
 * reads attributes from the user, alias, loginImage and client children, and pushes any client
 * version into AppConfig. Only then does it publish itself in the static current field. The
 * getters expose the parsed values, and getAliasList returns the internal list itself rather than
 * a copy.
 */
package com.obletec.bplusc.login;

import android.content.Context;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.view.AliasItem;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * 描述：登录成功的应答（LoginRequestPresenter存放的文件）：user元素的用户编号、登录名、昵称和头像，
 * alias元素的别名，loginImage元素的启动图，client元素的新版本（其版本号和是否强制升级记入设置）。
 */
public final class AuthResult {
    /** 最近一次登录成功的结果 */
    public static AuthResult current;

    String loginImageUrl = "";

    String loginImageId;

    String authName = "";

    String authPhoto = "";

    private String userId;

    private String loginName;

    private final ArrayList<AliasItem> aliasList = new ArrayList<AliasItem>();

    private final boolean update;

    /**
     * An unopenable, unreadable or undeserializable file becomes an IllegalStateException carrying
     * the cause, and current then keeps whatever it held before, because it is assigned only at
     * the end.
     */
    AuthResult(Context context, String filePath) {
        DescriptionResult root;
        try {
            FileInputStream fileIn = new FileInputStream(filePath);
            try {
                root = (DescriptionResult) new ObjectInputStream(fileIn).readObject();
            }
            finally {
                fileIn.close();
            }
        }
        catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("login reply unreadable: " + filePath, e);
        }
        DescriptionResult user = root.getChild("user");
        if (user != null) {
            userId = user.getAttribute("userId");
            loginName = user.getAttribute("loginName");
            // A missing authName or authPhoto becomes the empty string, so these two fields are
            // never null; userId and loginName stay null when the user element or its attribute is
            // absent.
            authName = user.getAttribute("authName") == null ? "" : user.getAttribute("authName");
            authPhoto = user.getAttribute("authPhoto") == null ? "" : user.getAttribute("authPhoto");
        }
        // Each alias element adds one AliasItem in document order, so a reply with no alias
        // elements leaves the list empty.
        for (DescriptionResult alias : root.getChildren("alias")) {
            aliasList.add(new AliasItem(alias.getAttribute("loginName"), alias.getAttribute("alias")));
        }
        DescriptionResult image = root.getChild("loginImage");
        if (image != null) {
            loginImageId = image.getAttribute("id");
            loginImageUrl = image.getAttribute("url");
        }
        DescriptionResult client = root.getChild("client");
        // update is true whenever a client element exists, whatever its version; only a
        // forceUpdate of exactly "1" marks the update mandatory, and any other value or a missing
        // one stores false.
        update = client != null;
        if (update) {
            AppConfig.setLatestVersion(client.getAttribute("version"));
            AppConfig.setMandatoryUpdate("1".equals(client.getAttribute("forceUpdate")));
        }
        current = this;
    }

    /** 服务端有新版本的客户端 */
    boolean hasUpdate() {
        return update;
    }

    public String getUserId() {
        return userId;
    }

    String getLoginName() {
        return loginName;
    }

    ArrayList<AliasItem> getAliasList() {
        return aliasList;
    }
}
