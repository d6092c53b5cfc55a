/*
 * Routes each result message from download-related network requests to the right follow-up on the
 * owning DownloadContentController. handleMessage first checks the result code in msg.arg2 for
 * codes that every request type handles alike: re-login, error dialog or toast. It then unpacks
 * the originating NativeRequest from the message bundle to recover the BookRecord or records, the
 * behaviour, and the ordered and cloud flags. Finally it switches on msg.what to run the flow for
 * that request: subscribing, starting a single download, a fascicle download, a chapter batch or a
 * resume. Follow-up requests are sent by replacing controller.presenter with a new
 * DownloadPresenter built on controller.handler, and most branches end by dismissing the
 * controller's progress indicator.
 */
package com.obletec.bplusc.httpservice.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.database.form.BookRecord;
import com.obletec.bplusc.database.form.ChapterData;
import com.obletec.bplusc.httpservice.download.AppContext;
import com.obletec.bplusc.httpservice.download.DownloadBehaviour;
import com.obletec.bplusc.httpservice.request.HttpRequestType;
import com.obletec.bplusc.view.ErrorDialog;
import com.obletec.bplusc.login.LoginFailureDialogs;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.DownloadPresenter;
import com.obletec.bplusc.presenter.model.BatchDownloadChapterInfo;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.batchDownloadChapter;
import com.obletec.bplusc.presenter.nativerequest.batchDownloadFascicle;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.presenter.parser.BatchChapterParser;
import com.obletec.bplusc.presenter.parser.DownloadUrlBuilder;
import com.obletec.bplusc.presenter.parser.DownloadUrlInfo;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.reader.ui.DialogUtil;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StringUtils;
import com.mirotra.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handler.Callback with no state of its own: every decision reads and changes fields of the
 * controller it was built with, such as presenter, requestBundle, downloadData and
 * lastMessageType.
 */
final class DownloadResultHandler implements Handler.Callback
{
    /**
     * Shared by reference, so presenter and requestBundle objects replaced here are the ones the
     * controller's own methods see afterwards.
     */
    final DownloadContentController controller;

    DownloadResultHandler(DownloadContentController controller)
    {
        this.controller = controller;
    }

    /**
     * Returns true when the message is consumed here. Returns false to let the Handler run its own
     * handleMessage, as Handler.Callback defines. False comes back for offline-behaviour errors,
     * already-running or already-recorded downloads, 2016 results that insert a default record,
     * the end of the batch-chapter flow and unknown message types. Message layout: what is the
     * request type, arg1 is the fascicle id in the type-11 flow, arg2 is the result code, and the
     * data bundle holds "doc" and "reqInfo".
     */
    @Override
    public final boolean handleMessage(Message msg)
    {
        // The result code is carried in arg2; arg1 is read only by the type-11 flow further down.
        int resultCode = msg.arg2;
        // These four codes are reported to ErrorReporter before any other handling. The same four
        // plus 9004 trigger re-login below, so a 9004 result re-logs in without a report.
        if (resultCode == 9001
                || resultCode == 9002
                || resultCode == 9003
                || resultCode == 9009)
        {
            // The parentheses make ERROR_OFFSET + 7014 a numeric sum, which is then appended as
            // text after ERROR_PREFIX.
            String errorRequestCode = String.valueOf(AppConstants.ERROR_PREFIX)
                    + (AppConstants.ERROR_OFFSET + 7014);
            ErrorInfo errorInfo = new ErrorInfo("Service", errorRequestCode);
            String errorDetails = "DownloadContentController.Callback() entered: resultCode = "
                    + Integer.toString(resultCode);

            ErrorReporter.getInstance().report(AppContext.getContext(), errorInfo, errorDetails);
        }

        // Recorded before any branching, so the controller holds the type of the latest result
        // even when this call returns early.
        controller.lastMessageType = msg.what;
        Bundle data = msg.getData();
        // getSerializable returns null when "doc" is absent. The document is used only by
        // handleOrderResult, DownloadUrlBuilder and BatchChapterParser.
        DescriptionResult doc = (DescriptionResult) data.getSerializable("doc");

        // These defaults apply when the request is none of the three known kinds: no record,
        // ordered true and not a cloud handler. Every offline callback guarded by !ordered &&
        // isCloudHandler is then skipped.
        BookRecord _data = null;
        ArrayList<BookRecord> _datas = null;
        boolean ordered = true;
        boolean isCloudHandler = false;

        // All three request kinds expose the same behaviour, cloud and ordered accessors. The
        // single-record kinds fill _data, while the chapter batch fills _datas and leaves _data
        // null.
        NativeRequest request = (NativeRequest) data.getSerializable("reqInfo");
        DownloadBehaviour _behaviour = null;
        if (request instanceof downloadContent)
        {
            _data = ((downloadContent) request).getmDownloadData();
            _behaviour = ((downloadContent) request).get_behaviour();
            isCloudHandler = ((downloadContent) request).isCloudHandler();
            ordered = ((downloadContent) request).isOrdered();
        }
        else if (request instanceof batchDownloadChapter)
        {
            // The controller is notified and its batch state cleared as soon as a batch-chapter
            // result arrives. This happens before the result code is checked, so it also happens
            // on failure.
            controller.onBatchDlChapterStart();
            controller.clearBatchState();
            _datas = ((batchDownloadChapter) request).getBatchDownloadDatas();
            _behaviour = ((batchDownloadChapter) request).get_behaviour();
            isCloudHandler = ((batchDownloadChapter) request).isCloudHandler();
            ordered = ((batchDownloadChapter) request).isOrdered();
        }
        else if (request instanceof batchDownloadFascicle)
        {
            _data = ((batchDownloadFascicle) request).getmDownloadData();
            _behaviour = ((batchDownloadFascicle) request).get_behaviour();
            isCloudHandler = ((batchDownloadFascicle) request).isCloudHandler();
            ordered = ((batchDownloadFascicle) request).isOrdered();
        }

        // Built for every message, but used only by the error-dialog path; it carries this handler
        // and the message type.
        ResultCallback resultCallback = new ResultCallback(this, msg.what);
        // First pass, over codes common to every request type. Cases that return stop here; 7187
        // and unlisted codes go on to the per-request switch on msg.what.
        switch (resultCode)
        {
        // -2 shows the mapped error message and, for an unordered cloud request, reports failure
        // through the offline callback; the message is consumed in both cases.
        case -2:
            Toast.makeText(DownloadContentController.sContext,
                    ErrorMessages.getMessage(String.valueOf(resultCode)),
                    Toast.LENGTH_SHORT).show();
            controller.dismissProgress();
            if (!ordered && isCloudHandler)
            {
                controller.onOfflineDowloadCallback(_data, false);
            }
            return true;
        // For offline downloads no dialog is shown and false is returned, so the Handler's default
        // handling runs. Otherwise the ErrorDialog is shown only if none is already showing, so
        // repeated failures do not stack dialogs.
        case -1:
        case 2005:
        case 7071:
            controller.dismissProgress();
            if (_behaviour == DownloadBehaviour.OFFLINE_DOWNLOAD)
            {
                return false;
            }

            if (!ErrorDialog.isShowing(DownloadContentController.sContext))
            {
                new ErrorDialog(DownloadContentController.sContext)
                        .show(String.valueOf(resultCode), resultCallback);
            }

            return true;
        // Re-login codes: progress is dismissed and LoginHelper.relogin is given the controller's
        // loginListener. Offline downloads skip re-login and return false.
        case 9001:
        case 9002:
        case 9003:
        case 9004:
        case 9009:
            controller.dismissProgress();
            if (_behaviour == DownloadBehaviour.OFFLINE_DOWNLOAD)
            {
                return false;
            }
            LoginHelper.relogin(DownloadContentController.sContext, controller.loginListener);
            return true;
        // After the warning dialog, handling continues with the message type. A 7187 result can
        // therefore still reach the matching flow, usually its default error toast.
        case 7187:
            controller.dismissProgress();
            LoginFailureDialogs.showWarningDialog(DownloadContentController.sContext);
            // 继续按消息类型处理
            break;
        default:
            break;
        }

        // Holds the last path segment of a record's sourceUrl; it is set separately by the
        // single-download and fascicle flows.
        String urlFirst = null;
        // Second pass: dispatch on the request type carried in msg.what.
        switch (msg.what)
        {
        // Message types 8 and 9 share one flow. On 0, 2017, 2022 or 2023 a generalization request
        // is sent again for controller.downloadData.
        case 8:
        case 9:
        {
            switch (resultCode)
            {
            case 0:
            case 2017:
            case 2022:
            case 2023:
                // 0 gets the reserve-success toast; the other three accepted codes share the
                // server_response_2023 text.
                if (resultCode == 0)
                {
                    Toast.makeText(DownloadContentController.sContext,
                            DownloadContentController.sContext
                                    .getString(R.string.boutique_reserve_success),
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(DownloadContentController.sContext,
                            DownloadContentController.sContext
                                    .getString(R.string.server_response_2023),
                            Toast.LENGTH_SHORT).show();
                }

                // Only background-started requests refresh the stored download record, and only
                // when the controller holds one.
                if (controller.fromBackground && controller.downloadData != null)
                {
                    controller.updateDownloadRecord(controller.downloadData);
                }

                controller.dismissProgress();

                // Background requests keep the controller's callback on the new presenter;
                // foreground requests pass null.
                if (controller.fromBackground)
                {
                    controller.presenter = new DownloadPresenter(controller.handler,
                            HttpRequestType.GENERALIZATION_HTTP, controller.callback);
                }
                else
                {
                    controller.presenter = new DownloadPresenter(controller.handler,
                            HttpRequestType.GENERALIZATION_HTTP, null);
                }

                // Cleared so keys from the previous request do not carry into this one, or
                // created when none exists yet.
                if (controller.requestBundle != null)
                {
                    controller.requestBundle.clear();
                }
                else
                {
                    controller.requestBundle = new Bundle();
                }
                // A description returned in the result bundle replaces the record's own before the
                // record is put into the request bundle.
                String description = data.getString("description");
                if (description != null)
                {
                    controller.downloadData.description = description;
                }
                controller.requestBundle.putSerializable("downloadData", controller.downloadData);

                controller.presenter.sendRequest(controller.requestBundle);
                break;
            // 2049 shows a consume-warning dialog instead of a toast and returns at once.
            case 2049:
                DialogUtil.showDialog(DownloadContentController.sContext,
                        DownloadContentController.sContext
                                .getString(R.string.consume_warning_title),
                        DownloadContentController.sContext
                                .getString(R.string.server_response_2049));
                controller.dismissProgress();
                return true;
            // 2053 hands the parsed document to handleOrderResult and returns its answer
            // unchanged.
            case 2053:
                return controller.handleOrderResult(msg.what, doc);
            // Unlisted codes show the text ErrorMessages maps to the code.
            default:
                if (resultCode != 0)
                {
                    Toast.makeText(DownloadContentController.sContext,
                            ErrorMessages.getMessage(String.valueOf(resultCode)),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Shared exit for every case that breaks: progress is dismissed (a second time on the
            // success path) and the message is consumed.
            controller.dismissProgress();
            return true;
        }
        // Type 11 flow; arg1 carries the fascicle id.
        case 11:
        {
            int fascicleId = msg.arg1;
            switch (resultCode)
            {
            case 0:
            case 2017:
            case 2022:
            case 2023:
                // The success toast puts controller.fascicleName between two string resources.
                Toast.makeText(
                        DownloadContentController.sContext,
                        DownloadContentController.sContext
                                .getString(R.string.boutique_reserve_success1)
                        + controller.fascicleName
                        + DownloadContentController.sContext
                                .getString(R.string.boutique_reserve_success2),
                        Toast.LENGTH_SHORT).show();

                // Fascicle id 3 resumes through the controller instead of sending a new request;
                // the break still reaches the dismiss below.
                if (fascicleId == 3)
                {
                    controller.resumeDownload();
                    break;
                }

                // Unlike types 8 and 9, this presenter is built without a callback argument, and
                // no description override is applied.
                controller.presenter = new DownloadPresenter(
                        controller.handler,
                        HttpRequestType.GENERALIZATION_HTTP);

                // requestBundle is reused the same way as in types 8 and 9: cleared if present,
                // created otherwise.
                if (controller.requestBundle != null)
                {
                    controller.requestBundle.clear();
                }
                else
                {
                    controller.requestBundle = new Bundle();
                }

                controller.requestBundle.putSerializable("downloadData",
                        controller.downloadData);
                controller.presenter.sendRequest(controller.requestBundle);
                break;
            // 2027, 2049 and 7086 each get their own message; any other code falls to the generic
            // reserve-failed toast.
            case 2027:
                Toast.makeText(DownloadContentController.sContext,
                        DownloadContentController.sContext
                                .getString(R.string.subscribe_catalog_limit_non_cm_user),
                        Toast.LENGTH_LONG).show();
                break;
            case 2049:
                DialogUtil.showDialog(DownloadContentController.sContext,
                        DownloadContentController.sContext
                                .getString(R.string.consume_warning_title),
                        DownloadContentController.sContext
                                .getString(R.string.server_response_2049));
                break;
            case 7086:
                Toast.makeText(DownloadContentController.sContext,
                        DownloadContentController.sContext
                                .getString(R.string.subscribe_catalog_failed),
                        Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(DownloadContentController.sContext,
                        DownloadContentController.sContext.getString(R.string.boutique_reserve_failed),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            controller.dismissProgress();
            return true;
        }
        // Single-content download flow. On success the response document is turned into a download
        // URL, and a DOWNLOAD_START request is sent for the record from the downloadContent
        // request.
        case downloadContent.REQUEST_TYPE:
        {
            // Any exception in this flow, such as a NumberFormatException from Integer.parseInt on
            // contentType, is caught after progress is dismissed, and the message is reported
            // consumed.
            try
            {
                switch (resultCode)
                {
                case 0:
                case 2017:
                case 2022:
                case 2023:
                {
                    // Unordered cloud requests are told of success before any local checks. The
                    // callback therefore fires even when the download is later refused as a
                    // duplicate or for a bad URL.
                    if (!ordered && isCloudHandler)
                    {
                        controller.onOfflineDowloadCallback(_data, true);
                    }

                    // Falls back to -1 when contentType is not a number; the value 7 later selects
                    // the newspaper wording.
                    int type = StringUtils.parseInt(_data.contentType, -1);
                    // If a stored record for this content already has chapters, resetChapter is
                    // called with its lastChapterId before the new download starts.
                    BookRecord compareData = controller.bookDao.findByContentId(_data.contentId);
                    List<ChapterData> datas = null;
                    if (compareData != null)
                    {
                        datas = compareData.chapters;
                    }
                    if (datas != null && datas.size() > 0)
                    {
                        controller.bookDao.resetChapter(_data.contentId,
                                compareData.lastChapterId);
                    }

                    if (_data.sourceUrl != null)
                    {
                        // Takes the text after the last '/': ".../pre_a.zip" gives "pre_a.zip". A
                        // URL with no '/' yields the whole string, because lastIndexOf returns -1
                        // and -1 + 1 is 0.
                        urlFirst = _data.sourceUrl.substring(_data.sourceUrl.lastIndexOf("/") + 1);
                    }

                    // Records whose source name starts with "pre", and every background request,
                    // get a download record added and skip the duplicate check. Only foreground
                    // non-"pre" requests are checked with isDownloading.
                    if (urlFirst != null && urlFirst.startsWith("pre"))
                    {
                        controller.addDownloadRecord(_data);
                    }
                    else if (controller.fromBackground)
                    {
                        controller.addDownloadRecord(_data);
                    }
                    else if (controller.isDownloading(_data.contentId,
                            _data.resourceName, type))
                    {
                        // A download already running for the same content id, resource name and
                        // type is not started again. The user gets the newspaper or book
                        // "downloading" toast, and false is returned.
                        if (type == 7)
                        {
                            Toast.makeText(
                                    DownloadContentController.sContext,
                                    DownloadContentController.sContext
                                            .getString(R.string.newspaper_downloading),
                                    Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(
                                    DownloadContentController.sContext,
                                    DownloadContentController.sContext
                                            .getString(R.string.book_downloading),
                                    Toast.LENGTH_SHORT).show();
                        }
                        controller.dismissProgress();

                        return false;
                    }

                    // DownloadUrlBuilder reads the URL, extra info, file size, download param,
                    // transaction id and fascicle type from the response. A null result or an
                    // invalid URL ends the flow silently after progress is dismissed.
                    DownloadUrlInfo downloadUrlInfo = new DownloadUrlBuilder(
                            doc).build();

                    if (downloadUrlInfo == null)
                    {
                        controller.dismissProgress();
                        return true;
                    }

                    String url = downloadUrlInfo.getUrl();
                    String urlExtraInfo = downloadUrlInfo.getUrlExtraInfo();
                    long fileSize = downloadUrlInfo.getFileSize();
                    if (url == null
                            || !AppContext.isValidUrl(url))
                    {
                        controller.dismissProgress();
                        return true;
                    }
                    else if (fileSize == 0)
                    {
                        // A file size of zero ends the flow with an error toast. If the
                        // controller's current task is still running, it is cancelled and removed.
                        Toast.makeText(DownloadContentController.sContext,
                                R.string.download_resources_error,
                                Toast.LENGTH_LONG).show();
                        // 认证返回文件大小为0，将当前任务删除
                        if (controller.currentTask != null
                                && controller.currentTask.isRunning())
                        {
                            controller.currentTask.cancel();
                            controller.removeCurrentTask();
                        }

                        return true;
                    }

                    // 开始下载
                    _data.url = url;
                    // The URL data is written onto _data itself before _data is put into the start
                    // request bundle.
                    _data.urlExtraInfo = urlExtraInfo;
                    _data.totalSize = String.valueOf(fileSize);
                    _data.downloadParam = downloadUrlInfo.getDownloadParam();
                    _data.transactionId = downloadUrlInfo.getTransactionId();

                    Logger.e("chenmo", "_data.transactionId is " + _data.transactionId);
                    // The ordered flag is copied onto the record along with the URL data.
                    _data.ordered = ordered;
                    // A book's file is its content, which BookReader.judgeOnline reads offline (file type 3).
                    if ("1".equals(_data.contentType))
                    {
                        _data.fileType = 3;
                    }

                    // Content type "2" becomes "6" before the download starts, but only when the
                    // response's fascicle type is also "2".
                    if ("2".equals(_data.contentType) && "2".equals(downloadUrlInfo.getFascicleType()))
                    {
                        _data.contentType = "6";
                    }

                    int operationType = _data.operationType;

                    // A DOWNLOAD_START presenter replaces the previous one. isFlexible goes into
                    // the bundle only when it is true.
                    controller.presenter = new DownloadPresenter(
                            controller.handler,
                            HttpRequestType.DOWNLOAD_START);

                    Bundle dlBundle = new Bundle();
                    if (controller.isFlexible)
                    {
                        dlBundle.putBoolean("isFlexible",
                                controller.isFlexible);
                    }
                    dlBundle.putSerializable("downloadData", _data);
                    controller.presenter.sendRequest(dlBundle);

                    // Only ordered downloads announce their start, with the newspaper wording for
                    // content type 7. Integer.parseInt here throws on a non-numeric contentType,
                    // and the catch below absorbs it.
                    if (ordered)
                    {
                        if (7 == Integer
                                .parseInt(_data.contentType))
                        {
                            Toast.makeText(
                                    DownloadContentController.sContext,
                                    DownloadContentController.sContext
                                            .getString(R.string.newspaper_downloading_start),
                                    Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(
                                    DownloadContentController.sContext,
                                    DownloadContentController.sContext
                                            .getString(R.string.book_downloading_start),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    // The network type at the moment the download starts is stored on the
                    // controller.
                    controller.networkType = AppContext.getNetworkType();
                    controller.dismissProgress();
                    break;
                }
                // 2016 with needLocalRecord stores a default local record, unless one already
                // exists, broadcasts it and returns false. Without needLocalRecord the code is
                // reported and passed to handleOrderResult with msg.obj.
                case 2016:
                    if (_data.needLocalRecord)
                    {
                        // 判断本地是否已经有该图书的下载记录，如果有，不进行操作
                        if (controller.bookDao.findByContentId(_data.contentId) != null)
                        {
                            return false;
                        }

                        _data.fromDefaultData = true;
                        // Single-chapter content gets one placeholder chapter with id "99999", and
                        // the record is stored with insertWithChapters instead of insert.
                        if (_data.singleChapterFlag != null && "1".equals(_data.singleChapterFlag))
                        {
                            ChapterData chapterData = new ChapterData();
                            chapterData.contentId = _data.contentId;
                            chapterData.chapterId = "99999";
                            _data.chapters.add(chapterData);
                            controller.bookDao.insertWithChapters(_data);
                        }
                        else
                        {
                            controller.bookDao.insert(_data);
                        }

                        // The broadcast carries the inserted record as the downloadData extra
                        // together with db_type 1.
                        Intent intent = new Intent(
                                "CLIENT_DOWNLOAD_BROADCASTcom.mirotra.client");
                        intent.putExtra("downloadData", _data);
                        intent.putExtra("db_type", 1);
                        DownloadContentController.sContext.sendBroadcast(intent);
                        return false;
                    }
                    else
                    {
                        // Every 2016 path in this handler reports the same code, ERROR_OFFSET +
                        // 7001; only the description's suffix differs by request type.
                        String errorAppCode = String.valueOf(AppConstants.ERROR_PREFIX)
                                + (AppConstants.ERROR_OFFSET + 7001);
                        ErrorInfo errorInfo = new ErrorInfo("Service", errorAppCode);
                        String errorDesc = "DownloadContentController.Callback() entered: mContentID="
                                + controller.contentId
                                + ", MessageDef.DOWNLOAD_CONTENT";

                        ErrorReporter.getInstance().report(
                                AppContext.getContext(), errorInfo, errorDesc);
                        controller.dismissProgress();
                        // The error is reported before the behaviour checks, so offline and cloud
                        // requests are reported too but never reach handleOrderResult.
                        if (_behaviour == DownloadBehaviour.OFFLINE_DOWNLOAD)
                        {
                            return false;
                        }
                        if (!ordered && isCloudHandler)
                        {
                            controller.onOfflineDowloadCallback(_data, false);
                            return false;
                        }
                        return controller.handleOrderResult(msg.what, msg.obj);
                    }
                case 6201:
                    Toast.makeText(DownloadContentController.sContext,
                            ErrorMessages.getMessage(String.valueOf(resultCode)),
                            Toast.LENGTH_LONG).show();
                    controller.dismissProgress();
                    return true;
                default:
                    String errorMsg = ErrorMessages
                            .getMessage(String.valueOf(resultCode));
                    // A toast is shown only when the mapped message is non-empty and non-null.
                    if (!"".equals(errorMsg)
                            && null != errorMsg)
                    {
                        Toast.makeText(DownloadContentController.sContext, errorMsg,
                                Toast.LENGTH_LONG).show();
                    }

                    controller.dismissProgress();
                    return true;
                }
            }
            catch (Exception e)
            {
                controller.dismissProgress();
                e.printStackTrace();
            }
            return true;
        }
        // Fascicle batch flow. msg.obj carries the response's chapter list, which is compared with
        // the stored record's chapters to decide whether anything is left to download.
        case batchDownloadFascicle.REQUEST_TYPE:
        {
            switch (resultCode)
            {
            case 0:
            {
                if (!ordered && isCloudHandler)
                {
                    controller.onOfflineDowloadCallback(_data, true);
                }

                if (_data.sourceUrl != null)
                {
                    urlFirst = _data.sourceUrl.substring(_data.sourceUrl.lastIndexOf("/") + 1);
                }

                // Unlike the single-content flow, "pre" records update rather than add a download
                // record, and background requests get no special handling.
                if (urlFirst != null && urlFirst.startsWith("pre"))
                {
                    controller.updateDownloadRecord(_data);
                }

                // Unchecked cast: msg.obj is taken to be a List of ChapterData.
                List<ChapterData> chapterList = (List<ChapterData>) msg.obj;
                BookRecord compareData = controller.bookDao.findByContentId(_data.contentId);
                // A stored record with status 0 blocks a new fascicle download: the downloading
                // toast is shown and false is returned.
                if (compareData != null && compareData.status == 0)
                {
                    Toast.makeText(DownloadContentController.sContext,
                            DownloadContentController.sContext
                                    .getString(R.string.book_downloading),
                            Toast.LENGTH_SHORT).show();
                    controller.dismissProgress();
                    return false;
                }

                List<ChapterData> localChapters = null;
                if (compareData != null)
                {
                    localChapters = compareData.chapters;
                }

                // 只要有一章本地未下载完成就需要下载
                boolean needDownload;
                // needDownload starts false and becomes true once any response chapter lacks a
                // verified local copy. Unordered requests, or a missing local record, always
                // download. Example: response chapters A and B, and local A has status 3 with its
                // file present while B is absent. A counts as downloaded, B does not, so
                // needDownload is true.
                if (localChapters != null && ordered)
                {
                    needDownload = false;
                    for (ChapterData chapter : chapterList)
                    {
                        boolean downloaded = false;
                        String chapterId = chapter.chapterId;
                        for (ChapterData localChapter : localChapters)
                        {
                            // A local chapter counts as downloaded only if it has status 3 and its
                            // file exists. A status-3 chapter whose file is gone, or that has no
                            // file path, is deleted from the database so it will be fetched again.
                            if (chapterId != null && chapterId.equals(localChapter.chapterId))
                            {
                                if (localChapter.filePath != null)
                                {
                                    File file = new File(localChapter.filePath);
                                    if (file.exists() && localChapter.status == 3)
                                    {
                                        downloaded = true;
                                        // continue only moves the inner loop on. A later local
                                        // entry with the same id can still be examined, but it can
                                        // never set downloaded back to false.
                                        continue;
                                    }
                                    if (!file.exists() && localChapter.status == 3)
                                    {
                                        controller.bookDao.deleteChapter(localChapter.contentId,
                                                localChapter.chapterId);
                                    }
                                    continue;
                                }
                                if (localChapter.status == 3)
                                {
                                    controller.bookDao.deleteChapter(localChapter.contentId,
                                            localChapter.chapterId);
                                }
                            }
                        }
                        if (!downloaded)
                        {
                            needDownload = true;
                        }
                    }
                }
                else
                {
                    needDownload = true;
                }

                // When every chapter is already present, the same downloading toast is shown
                // instead of starting a download.
                if (!needDownload)
                {
                    Toast.makeText(DownloadContentController.sContext,
                            DownloadContentController.sContext
                                    .getString(R.string.book_downloading),
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    controller.startFascicleDownload(chapterList, _data);
                }
                controller.dismissProgress();
                break;
            }
            // Same default-record handling as the single-content 2016 path, except that here the
            // cloud check runs before the offline-behaviour check.
            case 2016:
                if (_data.needLocalRecord)
                {
                    // 判断本地是否已经有该图书的下载记录，如果有，不进行操作
                    if (controller.bookDao.findByContentId(_data.contentId) != null)
                    {
                        return false;
                    }

                    _data.fromDefaultData = true;
                    if (_data.singleChapterFlag != null && "1".equals(_data.singleChapterFlag))
                    {
                        ChapterData chapterData = new ChapterData();
                        chapterData.contentId = _data.contentId;
                        chapterData.chapterId = "99999";
                        _data.chapters.add(chapterData);
                        controller.bookDao.insertWithChapters(_data);
                    }
                    else
                    {
                        controller.bookDao.insert(_data);
                    }

                    Intent intent = new Intent(
                            "CLIENT_DOWNLOAD_BROADCASTcom.mirotra.client");
                    intent.putExtra("downloadData", _data);
                    intent.putExtra("db_type", 1);
                    DownloadContentController.sContext.sendBroadcast(intent);
                    return false;
                }
                else
                {
                    String errorAppCode = String.valueOf(AppConstants.ERROR_PREFIX)
                            + (AppConstants.ERROR_OFFSET + 7001);
                    ErrorInfo errorInfo = new ErrorInfo("Service", errorAppCode);
                    String errorDesc = "DownloadContentController.Callback() entered: mContentID="
                            + controller.contentId
                            + ", MessageDef.BATCH_DOWNLOAD_FASCICLE";

                    ErrorReporter.getInstance().report(AppContext.getContext(),
                            errorInfo, errorDesc);
                    controller.dismissProgress();

                    if (!ordered && isCloudHandler)
                    {
                        controller.onOfflineDowloadCallback(_data, false);
                        return false;
                    }
                    else
                    {
                        if (_behaviour == DownloadBehaviour.OFFLINE_DOWNLOAD)
                        {
                            return false;
                        }
                        return controller.handleOrderResult(msg.what, msg.obj);
                    }
                }
            default:
                controller.dismissProgress();
                if (resultCode != 0)
                {
                    Toast.makeText(DownloadContentController.sContext,
                            ErrorMessages.getMessage(String.valueOf(resultCode)),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            return true;
        }
        // Type 82 dismisses progress up front. Success and the three accepted codes call
        // onSubscribeSuccess after their toast.
        case 82:
        {
            controller.dismissProgress();
            switch (resultCode)
            {
            case 0:
                Toast.makeText(DownloadContentController.sContext,
                        DownloadContentController.sContext
                                .getString(R.string.boutique_reserve_success),
                        Toast.LENGTH_SHORT).show();
                controller.onSubscribeSuccess();
                break;
            case 2017:
            case 2022:
            case 2023:
                Toast.makeText(DownloadContentController.sContext,
                        DownloadContentController.sContext
                                .getString(R.string.server_response_2023),
                        Toast.LENGTH_SHORT).show();
                controller.onSubscribeSuccess();
                break;
            case 2049:
                DialogUtil.showDialog(DownloadContentController.sContext,
                        DownloadContentController.sContext
                                .getString(R.string.consume_warning_title),
                        DownloadContentController.sContext
                                .getString(R.string.server_response_2049));
                // The 2049 and 2053 paths match types 8 and 9; progress has already been dismissed
                // at the top of this case.
                controller.dismissProgress();
                return true;
            case 2053:
                return controller.handleOrderResult(msg.what, doc);
            default:
                if (resultCode != 0)
                {
                    Toast.makeText(DownloadContentController.sContext,
                            ErrorMessages.getMessage(String.valueOf(resultCode)),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            return true;
        }
        // Chapter batch flow. After the result-code switch, the response is parsed into
        // per-chapter URL infos. A download starts for each record in _datas whose contentId and
        // resourceName both appear in a valid catalog URL.
        case batchDownloadChapter.REQUEST_TYPE:
        {
            switch (resultCode)
            {
            case 0:
                // On success only unordered cloud requests are notified here; the downloads
                // themselves start after the switch.
                if (!ordered && isCloudHandler)
                {
                    controller.onOfflineDowloadCallback(_data, true);
                }
                break;
            // The error is reported and progress dismissed first. Offline behaviour and unordered
            // cloud requests then stop with false; others go to handleOrderResult.
            case 2016:
                String errorAppCode = String.valueOf(AppConstants.ERROR_PREFIX)
                        + (AppConstants.ERROR_OFFSET + 7001);
                ErrorInfo errorInfo = new ErrorInfo("Service", errorAppCode);
                String errorDesc = "DownloadContentController.Callback() entered: mContentID="
                        + controller.contentId
                        + ", MessageDef.BATCH_DOWNLOAD_CHAPTER";

                ErrorReporter.getInstance().report(AppContext.getContext(),
                        errorInfo, errorDesc);
                controller.dismissProgress();
                Logger.e("liuyang_6", "batchDownloadChapter return 2016");
                if (_behaviour == DownloadBehaviour.OFFLINE_DOWNLOAD)
                {
                    return false;
                }
                if (!ordered && isCloudHandler)
                {
                    controller.onOfflineDowloadCallback(_data, false);
                    return false;
                }
                return controller.handleOrderResult(msg.what, msg.obj);
            // 2045 shows the mapped message and returns false without parsing the batch.
            case 2045:
                controller.dismissProgress();
                if (resultCode != 0)
                {
                    Toast.makeText(DownloadContentController.sContext,
                            ErrorMessages.getMessage(String.valueOf(resultCode)),
                            Toast.LENGTH_SHORT).show();
                }
                return false;
            // Other codes still go on to the parsing below after their toast.
            default:
                if (resultCode != 0)
                {
                    Toast.makeText(DownloadContentController.sContext,
                            ErrorMessages.getMessage(String.valueOf(resultCode)),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }

            // BatchChapterParser turns the document into one info per entry, each with a URL,
            // extra info, download param, data type and file size.
            List<BatchDownloadChapterInfo> catalogInfos = BatchChapterParser
                    .parse(doc);
            if ((_datas != null) && (catalogInfos != null))
            {
                // count is the record's index in _datas. It grows for every record whether or not
                // a URL matched, so it ends equal to _datas.size().
                int count = 0;
                for (BookRecord bookRecord : _datas)
                {
                    String contentID = bookRecord.contentId;
                    String resourceName = bookRecord.resourceName;

                    // firstInBatch is cleared on every record, including batchHandled ones. For
                    // the others, every tenth index (0, 10, 20...) and the last index are group
                    // boundaries. Only index 0 is firstInBatch and groupStart, and it gets hasMore
                    // when the batch holds more than one record. With 12 records, indices 0, 10
                    // and 11 are boundaries.
                    bookRecord.firstInBatch = false;
                    // 每10本为一组标记分组边界
                    if (!bookRecord.batchHandled)
                    {
                        if (count % 10 == 0)
                        {
                            bookRecord.groupBoundary = true;
                            if (count == 0)
                            {
                                bookRecord.firstInBatch = true;
                                bookRecord.groupStart = true;
                                if (_datas.size() != 1)
                                {
                                    bookRecord.hasMore = true;
                                }
                            }
                            else
                            {
                                bookRecord.groupStart = false;
                            }
                        }
                        else if (count == _datas.size() - 1)
                        {
                            bookRecord.groupBoundary = true;
                            bookRecord.groupStart = false;
                        }
                        else
                        {
                            bookRecord.groupBoundary = false;
                            bookRecord.groupStart = false;
                        }
                    }

                    count++;

                    // The first valid catalog URL that contains both the contentId and the
                    // resourceName is used. The break leaves the inner loop, so each record starts
                    // at most one download.
                    for (BatchDownloadChapterInfo catalogInfo : catalogInfos)
                    {
                        String catalogURL = catalogInfo.getUrl();
                        if ((catalogURL == null)
                                || (!AppContext.isValidUrl(catalogURL)))
                        {
                            continue;
                        }

                        if ((contentID != null) && (resourceName != null)
                                && (catalogURL.contains(contentID))
                                && (catalogURL.contains(resourceName)))
                        {

                            bookRecord.url = catalogURL;
                            bookRecord.urlExtraInfo = catalogInfo.getUrlExtraInfo();
                            bookRecord.downloadParam = catalogInfo.getDownloadParam();
                            bookRecord.ordered = ordered;
                            String dataType = catalogInfo.getDataType();
                            // Data type 1 gives content type "2", 5 gives "5" and 2 gives "6". Any
                            // other value, or an empty or null type, keeps the record's existing
                            // content type.
                            if (dataType != null
                                    && !"".equals(dataType))
                            {
                                switch (Integer.parseInt(dataType))
                                {
                                case 1:
                                    bookRecord.contentType = "2";
                                    break;
                                case 5:
                                    bookRecord.contentType = "5";
                                    break;
                                case 2:
                                    bookRecord.contentType = "6";
                                    break;
                                default:
                                    break;
                                }
                            }
                            // The catalog's file size is stored as text, the same way the
                            // single-download flow stores totalSize.
                            bookRecord.totalSize = String.valueOf(catalogInfo
                                    .getFileSize());
                            // Here the offline callback runs per matched record and depends on
                            // offlineListener being set, not on isCloudHandler.
                            if (!ordered
                                    && controller.offlineListener != null)
                            {
                                controller.onOfflineDowloadCallback(
                                        bookRecord, true);
                            }
                            // Each matched record gets its own presenter and DOWNLOAD_START
                            // request, so controller.presenter ends up as the last one created.
                            controller.presenter = new DownloadPresenter(
                                    controller.handler,
                                    HttpRequestType.DOWNLOAD_START);

                            Bundle dlBundle = new Bundle();
                            dlBundle.putSerializable("downloadData",
                                    bookRecord);
                            controller.presenter.sendRequest(dlBundle);
                            int type = bookRecord.operationType;

                            break;

                        }
                        else
                        {
                            continue;
                        }
                    }
                }
                controller.dismissProgress();
                // The start toast counts every record in _datas, matched or not: 3 records give
                // add_book + "3" + downloading_start. Content type 7 on the controller selects the
                // newspaper wording instead.
                if (ordered && count > 0)
                {
                    if (controller.contentType != null
                            && 7 == Integer.parseInt(controller.contentType))
                    {
                        Toast.makeText(DownloadContentController.sContext,
                                DownloadContentController.sContext
                                        .getString(R.string.newspaper_downloading_start),
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(DownloadContentController.sContext,
                                DownloadContentController.sContext.getString(R.string.add_book)
                                        + count
                                        + DownloadContentController.sContext
                                                .getString(R.string.downloading_start),
                                Toast.LENGTH_LONG).show();
                    }
                }
                // Returns false even after starting downloads.
                return false;
            }
            else
            {
                // Reached when there are no records or the parse returned null; only 3115 gets a
                // toast before progress is dismissed.
                Logger.e("liuyang_8", "batchDownloadChapter datas is NULL");
                if (resultCode == 3115)
                {
                    Toast.makeText(DownloadContentController.sContext,
                            ErrorMessages.getMessage(String.valueOf(resultCode)),
                            Toast.LENGTH_SHORT).show();
                }
                controller.dismissProgress();
                return false;
            }
        }
        // Type 95: accepted codes show a toast and resume through the controller. 2016 is reported
        // and passed to handleOrderResult, unless the request is an unordered cloud one.
        case 95:
        {
            switch (resultCode)
            {
            case 0:
            case 2017:
            case 2022:
            case 2023:
                if (resultCode == 0)
                {
                    Toast.makeText(DownloadContentController.sContext,
                            DownloadContentController.sContext
                                    .getString(R.string.boutique_reserve_success),
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(DownloadContentController.sContext,
                            DownloadContentController.sContext
                                    .getString(R.string.server_response_2023),
                            Toast.LENGTH_SHORT).show();
                }

                controller.resumeDownload();
                break;
            case 2016:
                String errorAppCode = String.valueOf(AppConstants.ERROR_PREFIX)
                        + (AppConstants.ERROR_OFFSET + 7001);
                ErrorInfo errorInfo = new ErrorInfo("Service", errorAppCode);
                String errorDesc = "DownloadContentController.Callback() entered: mContentID="
                        + controller.contentId
                        + ", MessageDef.BATCH_SUBSCRIBE_CHAPTER";

                ErrorReporter.getInstance().report(AppContext.getContext(),
                        errorInfo, errorDesc);

                // Progress is dismissed only on this 2016 path; the success and default paths
                // leave it to the controller.
                controller.dismissProgress();
                if (!ordered && isCloudHandler)
                {
                    controller.onOfflineDowloadCallback(_data, false);
                    return false;
                }
                else
                {
                    return controller.handleOrderResult(msg.what, msg.obj);
                }
            default:
                if (resultCode != 0)
                {
                    Toast.makeText(DownloadContentController.sContext,
                            ErrorMessages.getMessage(String.valueOf(resultCode)),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            return true;
        }
        // Unknown message types return false, leaving the message to the Handler's own handling.
        default:
            break;
        }
        return false;
    }
}
