package com.obletec.bplusc.settings;

import android.content.Intent;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.web.CommonWebPage;

 /**
  * Opens CommonWebPage at the notes page, on the server the setting names, after the login check.
  * It sets the isFromPersonal and isGoBackToPV extras.
  */
 final class OpenZlbjCallback extends LoginCallback {
    final LoginClickListener owner;

    OpenZlbjCallback (LoginClickListener owner){
        this.owner = owner;
    }
    @Override
    public void execute() {
        Intent intent = new Intent(owner.personalLayout.context, CommonWebPage.class);
        intent.putExtra("URL", "http://wap.books.example/hybc/p/zlbj_android.jsp?vt=3".replace("http://wap.books.example/", AppConfig.getServerUrl() + "files/web/"));
        intent.putExtra("isFromPersonal", true);
        intent.putExtra("isGoBackToPV", true);
        owner.personalLayout.context.startActivity(intent);
    }
}
