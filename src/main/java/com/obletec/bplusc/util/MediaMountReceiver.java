/*
 * Reacts to storage-card broadcasts registered by StorageUtils.registerMediaReceiver. It switches
 * the storage type stored in AppConfig between sdcard and phone and notifies open reader screens.
 * Bad removal and sharing move storage to phone, mounting moves it to sdcard, and each switch
 * saves AppConfig right away. It relies on StorageUtils.context, which registerMediaReceiver sets
 * before registering, and consumes StorageUtils.pendingMagazineRestore. Other actions, such as
 * eject, match none of the branches and have no effect.
 */
package com.obletec.bplusc.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.settings.SettingCustomer;
import com.mirotra.client.R;

/**
 * 描述：监听sd卡热插拔
 * 
 */
final class MediaMountReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        Logger.e("PhysicalStorage", "enter onReceive action=" + intent.getAction());
        String action = intent.getAction();
        
        if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL))
        {
            // Switches away from the card only when a context is available to hand to AppConfig.
            if (AppConfig.getStorageType().equals("sdcard") && StorageUtils.context != null)
            {
                AppConfig.setContext(StorageUtils.context);
                AppConfig.setStorageType("phone");
                AppConfig.save();
            }
            Logger.e("CM_Utility", "prosessSdcardChange()");
            if (AppConfig.getContext() == null)
            {
                AppConfig.setContext(StorageUtils.context);
            }
            String storageType = AppConfig.getStorageType();
            Logger.e("CM_Utility", "ACTION_MEDIA_EJECT" + "  storage=" + storageType);
            // A second check against the localized sdcard string. When it matches, the type is
            // reset to the localized phone string, and an open book reader shows a short notice
            // and is closed.
            if (storageType.equalsIgnoreCase(StorageUtils.context.getString(R.string.settingpref_store_sdcard)))
            {
                AppConfig.setStorageType(StorageUtils.context.getString(R.string.settingpref_store_phone));
                AppConfig.save();
                if (BookReader.getInstance() != null)
                {
                    Toast.makeText(BookReader.getInstance(), "SD卡非正常移除", Toast.LENGTH_SHORT).show();
                    BookReader.getInstance().finish();
                }
            }
            // The magazine reader is notified on every bad removal, whatever the storage type was.
            if (MagazineReader.getInstance() != null)
            {
                MagazineReader.getInstance().onStorageUnavailable();
            } 
        }
        else if (action.equals(Intent.ACTION_MEDIA_MOUNTED))
        {
            if (AppConfig.getStorageType().equals("phone") && StorageUtils.context != null)
            {
                AppConfig.setContext(StorageUtils.context);
                AppConfig.setStorageType("sdcard");
                AppConfig.save();
            }
            else
            {
                // When the stored type was not phone, the mount only updates an open magazine
                // reader, calling refreshPages(false).
                if (MagazineReader.getInstance() != null)
                {
                    MagazineReader.getInstance().onStorageMounted();
                    MagazineReader.getInstance().refreshPages(false);
                }
            }
        }
        else if (action.equals(Intent.ACTION_MEDIA_SHARED))
        {
            if (AppConfig.getStorageType().equals("sdcard") && StorageUtils.context != null)
            {
                AppConfig.setContext(StorageUtils.context);
                AppConfig.setStorageType("phone");
                AppConfig.save();
            }
            
            // An open settings screen takes priority: when it exists, only its notice is shown and
            // the magazine reader is not touched.
            if (SettingCustomer.getInstance() != null)
            {
                Toast.makeText(SettingCustomer.getInstance().getContext(), "存储卡忙，存储位置为手机", Toast.LENGTH_LONG).show();
            }
            else if (MagazineReader.getInstance() != null)
            {
                MagazineReader.getInstance().onStorageShared();
                
                // The restore flag set by StorageUtils.setPendingMagazineRestore is consumed once.
                // Content is reloaded and pages refreshed, then the flag is cleared so a later
                // share event does not repeat this.
                if (StorageUtils.pendingMagazineRestore)
                {
                    MagazineReader.getInstance().reloadContent();
                    MagazineReader.getInstance().refreshPages(true);
                    StorageUtils.pendingMagazineRestore = false;
                }
            }
        }
    }
}
