/*
 * Edits a list of up to nine skill-proof entries, each pairing a description with image or video
 * slots, and returns them as JSON. getIntentData sets the industry id, loads a persisted map from
 * remote object keys to local file paths, then rebuilds entries from the incoming JSON so that
 * files uploaded earlier can be shown from local paths. Rows in mLinearLayout line up by index
 * with mCertifySkillInfos, and the add view is always the last child after populateView runs.
 * Picked media reaches setBitmap through onActivityResult, and upload callbacks in mNotifier
 * update the two-way path and key maps. Those maps are saved on destroy, and the save button
 * returns createHttpJsonString.
 */
package com.evrolio.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evrolio.android.R;
import com.evrolio.android.model.CertifyBitmapAndVideoHolder;
import com.evrolio.android.model.CertifySkillInfo;
import com.evrolio.android.model.SkillProof;
import com.evrolio.android.network.result.VerifyImage;
import com.evrolio.android.network.result.VerifyProof;
import com.evrolio.android.oss.OssManager;
import com.evrolio.android.storage.PreferencesFactory;
import com.evrolio.android.ui.dialog.SaveTipsDialog;
import com.evrolio.android.ui.holder.CertifySkillItemHolder;
import com.evrolio.android.ui.listener.SoftInputPaddingListener;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.Logger;
import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NewCertifySkillActivity extends BaseTitleActivity {
    /**
     * Cap on entries: addView refuses a tenth entry, and the add view is hidden whenever the list
     * holds exactly this many.
     */
    private static final int MAX_ITEM = 9;
    public static final int MAX_INFO_COUNT = 200;
    public static final int REQUEST_CODE_MASK = 0xf000;
    /**
     * Request codes pack three fields: the top nibble picks the request type, bits 4 to 7 give the
     * row position, and the low nibble gives the first slot index. This allows up to 16 positions
     * and 16 slot indices.
     */
    public static final int REQUEST_CODE_POSITION_MASK = 0x00f0;
    public static final int REQUEST_CODE_INDEX_MASK = 0x000f;
    public static final int BASE_REQUEST_CODE_PHOTO = 0x1000;
    public static final String SP_KEY_CERTIFY_SKILL_INFO = "certify_skill_";
    /**
     * Prefix for the preference key of the key-to-path cache; the industry id is appended, so
     * industry 7 uses "url_to_key_cache_7".
     */
    public static final String SP_KEY_URL_TO_KEY_CACHE = "url_to_key_cache_";
    private int mIndustryId;
    private ScrollView mScrollView;
    private LinearLayout mLinearLayout;
    private ArrayList<CertifySkillInfo> mCertifySkillInfos = new ArrayList<>();
    /**
     * Row views detached by populateView are kept here and reused by instantiateAndInitView,
     * together with the item holder stored in each view's tag.
     */
    private LinkedList<View> mCache = new LinkedList<>();
    /**
     * One map shared by every row's item holder through bindViews.
     */
    private HashMap<String, String> mUrlCache = new HashMap<>();
    private View mAddView;
    /**
     * The JSON this screen was opened with; onBackPressed compares the current JSON against it to
     * decide whether to prompt.
     */
    private String mLastJson = "";
    /**
     * Maps a remote key to its local file path. A video key carries "$$$" plus its video id, as
     * built by getUrlAddVideoId.
     */
    private HashMap<String, String> mUrlToPath = new HashMap<>();
    /**
     * Reverse of mUrlToPath, from a local path to a remote key. setBitmap uses it to skip
     * uploading a file that has already been uploaded.
     */
    private HashMap<String, String> mPathToUrl = new HashMap<>();
    private CertifyBitmapAndVideoHolder.BitmapChangedNotifier mNotifier = new CertifyBitmapAndVideoHolder.BitmapChangedNotifier() {
        @Override
        public void notifyBitmapChanged(int position) {
            // Child index equals entry position because item rows come before the add view.
            View view = mLinearLayout.getChildAt(position);
            CertifySkillInfo info = ListUtils.getSafely(mCertifySkillInfos, position);
            if (view != null && info != null) {
                CertifySkillItemHolder holder = (CertifySkillItemHolder) view.getTag();
                if (holder != null) {
                    holder.bindImages(info, position);
                }
            }
        }

        @Override
        public void notifyUploadSuccess(String localUrl, String remoteUrl, String videoId) {
            // Video uploads are keyed with their video id appended, so getIntentData and setBitmap
            // can later recover both parts.
            if (!StringUtils2.isEmpty(videoId)) {
                String url = getUrlAddVideoId(remoteUrl, videoId);
                mUrlToPath.put(url, localUrl);
                mPathToUrl.put(localUrl, url);
            } else {
                mUrlToPath.put(remoteUrl, localUrl);
                mPathToUrl.put(localUrl, remoteUrl);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_certify_skill);
        getIntentData();
        setTitle();
        if (mCertifySkillInfos == null) {
            mCertifySkillInfos = new ArrayList<>();
        }
        setContentBackground(R.color.usual_bg_gray);
        initView();
        // Runs after initView so rows exist. It restarts uploads for holders that have a local
        // path but no remote file name yet.
        uploadSaveImage();
    }

    private void uploadSaveImage() {
        if (!ListUtils.isEmpty(mCertifySkillInfos)) {
            for (int i = 0; i < mCertifySkillInfos.size(); i++) {
                CertifySkillInfo info = mCertifySkillInfos.get(i);
                if (info != null && info.getHolders() != null) {
                    for (int j = 0; j < info.getHolders().length; j++) {
                        CertifyBitmapAndVideoHolder holder = info.getHolders()[j];
                        if (holder != null) {
                            // Realigns each holder's position with its current list index before
                            // any upload reports back through the notifier.
                            holder.setPosition(i);
                            if (holder.getProof() != null && !StringUtils2.isEmpty(holder.getProof().getPath()) && StringUtils2.isEmpty(holder.getFileName())) {
                                holder.startUpload(this);
                            }
                        }
                    }
                }
            }
        }
    }

    private void setTitle() {
        setIcon(1);
        setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setLeftText("作品成就");
        setRightVisibility(true);
        setRightText(R.string.app_save);
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission happens only when every check in verify passes; otherwise verify has
                // already shown a toast.
                if (verify()) {
                    submitSkillProofs();
                }
            }
        });
    }

    /**
     * The checks run in order: no file may still be uploading, the list must not be empty, any
     * entry with files needs a description, and the resulting JSON must not be empty. The first
     * failing check shows its toast and returns false.
     */
    private boolean verify() {
        if (filesUploading()) {
            UiUtils.showToast(this, "图片或视频正在上传");
            return false;
        }
        if (!ListUtils.isEmpty(mCertifySkillInfos)) {
            for (CertifySkillInfo info : mCertifySkillInfos) {
                // An entry with text but no files passes this check; only files without a
                // description block saving.
                if (info.hasFiles() && StringUtils2.isEmpty(info.getInfo())) {
                    UiUtils.showToast(this, "请填写证明材料说明");
                    return false;
                }
            }
        } else {
            UiUtils.showToast(this, "请填写完整");
            return false;
        }
        // createHttpJsonString leaves out entries with neither text nor files, so a list of blank
        // entries fails here.
        String json = createHttpJsonString();
        if (StringUtils2.isEmpty(json) || StringUtils2.isEmptyJson(json)) {
            UiUtils.showToast(this, "请填写完整");
            return false;
        }
        return true;
    }

    /**
     * Stops at the first holder reporting an upload in progress; the inner break only leaves the
     * holder loop, so the outer check ends the entry loop too.
     */
    private boolean filesUploading() {
        boolean uploading = false;
        if (!ListUtils.isEmpty(mCertifySkillInfos)) {
            for (CertifySkillInfo info : mCertifySkillInfos) {
                if (!ListUtils.isEmpty(info.getHolders())) {
                    for (CertifyBitmapAndVideoHolder holder : info.getHolders()) {
                        if (holder != null && holder.uploading()) {
                            uploading = true;
                            break;
                        }
                    }

                }
                if (uploading) {
                    break;
                }
            }
        }
        return uploading;
    }

    private void submitSkillProofs() {
        Intent intent = new Intent();
        String json = createHttpJsonString();
        // The result uses the same extra key that startForResult uses for input, so the caller can
        // pass it straight back on the next launch.
        intent.putExtra("verify_skill_proofs", json);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void getIntentData() {
        // Defaults to -1 when the extra is absent, and read() then uses the key for -1.
        mIndustryId = getIntent().getIntExtra("industry_id", -1);
        // Must follow the industry id lookup, because read() builds its key from it. It must also
        // precede the proof parsing below, which looks up mUrlToPath.
        read();
        String json = getIntent().getStringExtra("verify_skill_proofs");
        mLastJson = json;
        Logger.debug("skill_proofs", "mLastJson = " + mLastJson);
        // Gson returns null for a null string, and the empty check below then leaves the existing
        // list untouched.
        List<VerifyProof> proofs = new Gson().fromJson(json, new TypeToken<ArrayList<VerifyProof>>() {
        }.getType());
        if (!ListUtils.isEmpty(proofs)) {
            mCertifySkillInfos = new ArrayList<>();
            for (int i = 0; i < proofs.size(); i++) {
                VerifyProof proof = proofs.get(i);
                CertifySkillInfo info = new CertifySkillInfo();
                info.setInfo(proof.getContent());
                if (!ListUtils.isEmpty(proof.getAttach())) {
                    for (int j = 0; j < proof.getAttach().size(); j++) {
                        VerifyImage image = proof.getAttach().get(j);
                        CertifyBitmapAndVideoHolder holder;
                        // Slot j of the entry gets a fresh holder for row i, in the same order as
                        // the attachments.
                        info.getHolders()[j] = new CertifyBitmapAndVideoHolder(i);
                        holder = info.getHolders()[j];

                        // The lookup key matches how notifyUploadSuccess stored it: a bare object
                        // key for images, or key plus "$$$" plus video id for videos.
                        String objectKey = OssManager.getInstance().toObjectKey(image.getUrl());
                        String path = null;
                        if (!StringUtils2.isEmpty(image.getVideo_id())) {
                            path = mUrlToPath.get(getUrlAddVideoId(objectKey, image.getVideo_id()));
                        } else {
                            path = mUrlToPath.get(objectKey);
                        }
                        // With no cached local file, the holder shows the remote key. With one, it
                        // shows the local image or video, but the object key is still set as the
                        // file name, so uploadSaveImage does not upload it again.
                        if (StringUtils2.isEmpty(path)) {
                            holder.setLocal(false);
                            holder.setProof(SkillProof.createUrlProof(objectKey));
                            holder.setFileName(objectKey);
                        } else {
                            holder.setLocal(true);
                            holder.setProof(image.isVideo() ? SkillProof.createVideoProof(path, 0) :
                                    SkillProof.createImageProof(path));
                            holder.setFileName(objectKey);
                        }
                        // type: 1 image, 2 video
                        if (StringUtils2.isEmpty(image.getVideo_id())) {
                            holder.setType(CertifyBitmapAndVideoHolder.TYPE_IMAGE);
                        } else {
                            holder.setType(CertifyBitmapAndVideoHolder.TYPE_VIDEO);
                            holder.setVideoId(image.getVideo_id());
                        }
                        // STATE_SUCCESS is what setBitmap gives a holder whose file is already on
                        // the server; STATE_IN_PROGRESS marks a file still to be uploaded.
                        holder.setState(CertifyBitmapAndVideoHolder.STATE_SUCCESS);
                    }
                }
                info.adjustCertifyBitmapAndVideoHolder();
                mCertifySkillInfos.add(info);
            }
        }
    }

    /**
     * Joins the key and video id with "$$$"; for example "a/b.mp4" and "v1" give "a/b.mp4$$$v1".
     * setBitmap splits on the same separator.
     */
    private String getUrlAddVideoId(String objectKey, String videoId) {
        return objectKey + "$$$" + videoId;
    }

    private void initView() {
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mLinearLayout = (LinearLayout) findViewById(R.id.linear_layout);
        // The listener is given the scroll view and runs on every global layout pass of it.
        SoftInputPaddingListener listener = new SoftInputPaddingListener(mScrollView);
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        mAddView = findViewById(R.id.add_view);
        mAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addView();
            }
        });
        populateView();
    }

    /**
     * Appends a blank entry and its row at index size, which puts the row just before the add
     * view.
     */
    private void addView() {
        int size = mCertifySkillInfos.size();
        if (size == MAX_ITEM) {
            return;
        }
        CertifySkillInfo info = new CertifySkillInfo();
        View view = instantiateAndInitView(size, info);
        mLinearLayout.addView(view, size);
        mCertifySkillInfos.add(info);
        if (mCertifySkillInfos.size() == MAX_ITEM) {
            mAddView.setVisibility(View.GONE);
        } else {
            mAddView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels any upload tasks of the entry's holders before removing it. The whole list is then
     * rebuilt so later rows rebind with their shifted positions.
     */
    public void removeItem(int position) {
        CertifySkillInfo info = mCertifySkillInfos.get(position);
        if (info != null) {
            for (int i = 0; i < info.getHolders().length; i++) {
                CertifyBitmapAndVideoHolder holder = info.getHolders()[i];
                if (holder != null) {
                    holder.cancelTask();
                }
            }
        }
        mCertifySkillInfos.remove(position);
        populateView();
        if (mCertifySkillInfos.size() == MAX_ITEM) {
            mAddView.setVisibility(View.GONE);
        } else {
            mAddView.setVisibility(View.VISIBLE);
        }
    }

    public CertifyBitmapAndVideoHolder.BitmapChangedNotifier getNotifier() {
        return mNotifier;
    }

    /**
     * Rebuilds every row. All children except the last, which is the add view after an earlier
     * call, are pushed into mCache for reuse. The rows are then re-added in list order, and the
     * add view goes back at the end.
     */
    public void populateView() {
        for (int i = 0; i < mLinearLayout.getChildCount() - 1; i++) {
            mCache.push(mLinearLayout.getChildAt(i));
        }
        mLinearLayout.removeAllViews();
        int size = mCertifySkillInfos.size();
        // An empty list gains one blank entry, so the screen always shows at least one row and the
        // model holds that entry too.
        if (size == 0) {
            mCertifySkillInfos.add(new CertifySkillInfo());
            size = 1;
        }
        for (int i = 0; i < size; i++) {
            View view = instantiateAndInitView(i, mCertifySkillInfos.get(i));
            mLinearLayout.addView(view, i);
        }
        mLinearLayout.addView(mAddView);
        if (mCertifySkillInfos.size() == MAX_ITEM) {
            mAddView.setVisibility(View.GONE);
        } else {
            mAddView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A cached view keeps the holder in its tag, so bindViews runs only for newly inflated views.
     * bind then attaches the current entry and position in both cases.
     */
    private View instantiateAndInitView(int position, CertifySkillInfo info) {
        View view = mCache.poll();
        CertifySkillItemHolder holder;
        if (view == null) {
            view = LayoutInflater.from(this).inflate(R.layout.certify_skill_item, mLinearLayout, false);
            holder = new CertifySkillItemHolder(this, MAX_INFO_COUNT);
            holder.bindViews(view, position, mUrlCache);
            view.setTag(holder);
        } else {
            holder = (CertifySkillItemHolder) view.getTag();
        }
        holder.bind(info, position);
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result, for example when the picker returns nothing, is ignored.
        if (data != null) {
            // request code: 0xf000 request type, 0x00f0 item position, 0x000f first slot index
            int order = requestCode & REQUEST_CODE_POSITION_MASK;
            // For example, 0x1032 gives position 0x30 >> 4 = 3 and, on the next line, slot index
            // 2.
            order >>= 4;
            int offset = requestCode & REQUEST_CODE_INDEX_MASK;
            if ((requestCode & REQUEST_CODE_MASK) == BASE_REQUEST_CODE_PHOTO) {
                List<SkillProof> list = data.getParcelableArrayListExtra("selected_images");
                if (!ListUtils.isEmpty(list)) {
                    // Selected items fill consecutive slots starting at the requested index;
                    // offset 2 with three items fills slots 2, 3 and 4.
                    for (int i = 0; i < list.size(); i++) {
                        SkillProof proof = list.get(i);
                        if (proof.isImage()) {
                            setBitmap(proof, CertifyBitmapAndVideoHolder.TYPE_IMAGE, order, offset + i);
                        } else {
                            setBitmap(proof, CertifyBitmapAndVideoHolder.TYPE_VIDEO, order, offset + i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces one slot of row order with a new holder for the picked file. If mPathToUrl already
     * knows the path, the stored key is reused and no upload starts. Otherwise the holder starts
     * uploading once its row is rebound.
     */
    public void setBitmap(SkillProof proof, int type, int order, int offset) {
        long time = System.currentTimeMillis();
        View view = mLinearLayout.getChildAt(order);
        String objectKey = null;
        String videoId = null;
        String tempKey = mPathToUrl.get(proof.getPath());
        if (!StringUtils2.isEmpty(tempKey)) {
            if (proof.isImage()) {
                objectKey = OssManager.getInstance().toObjectKey(tempKey);
            } else {
                // Video entries are stored as key$$$videoId, so "k$$$v9" splits into key "k" and
                // video id "v9".
                String[] s = tempKey.split("\\$\\$\\$");
                objectKey = s[0];
                videoId = s[1];
            }
        }
        CertifySkillInfo info = mCertifySkillInfos.get(order);
        CertifyBitmapAndVideoHolder oldHolder = info.getHolders()[offset];
        // A file still uploading into the replaced slot is cancelled, so its task stops with the
        // old holder.
        if (oldHolder != null && oldHolder.uploading()) {
            oldHolder.cancelTask();
        }
        CertifyBitmapAndVideoHolder holder = new CertifyBitmapAndVideoHolder(order);
        holder.setProof(proof);
        holder.setType(type);
        if (type == CertifyBitmapAndVideoHolder.TYPE_VIDEO) {
            holder.setVideoId(videoId);
        }
        // A known key gives the holder its file name and state 2 with no upload. Otherwise the
        // holder gets state 1 and is uploaded below.
        if (!StringUtils2.isEmpty(objectKey)) {
            holder.setFileName(objectKey);
            holder.setState(2);
        } else {
            holder.setState(1);
        }
        info.getHolders()[offset] = holder;
        info.adjustCertifyBitmapAndVideoHolder();
        Logger.debug("NewCertifySkillActivity", "setBitmap,before bind images,time=" +
                String.valueOf(System.currentTimeMillis() - time));
        // The upload starts only when the row view exists and no earlier key was found.
        if (view != null) {
            CertifySkillItemHolder itemHolder = (CertifySkillItemHolder) view.getTag();
            itemHolder.bindImages(info, order);
            if (StringUtils2.isEmpty(objectKey)) {
                holder.startUpload(NewCertifySkillActivity.this);
            }
        }
        Logger.debug("NewCertifySkillActivity", "setBitmap,time=" + String.valueOf(System.currentTimeMillis() - time));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Cancels every holder's task before saving, so the persisted map holds only uploads that had
     * already succeeded.
     */
    @Override
    protected void onDestroy() {
        if (!ListUtils.isEmpty(mCertifySkillInfos)) {
            for (CertifySkillInfo info : mCertifySkillInfos) {
                if (!ListUtils.isEmpty(info.getHolders())) {
                    for (CertifyBitmapAndVideoHolder holder : info.getHolders()) {
                        if (holder != null) {
                            holder.cancelTask();
                        }
                    }
                }
            }
        }
        save();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 这里判断用户更改了内容
        String json = createHttpJsonString();
        Logger.debug("skill_proofs", "mLastJson = " + mLastJson);
        Logger.debug("skill_proofs", "json = " + json);
        // Exits without a prompt when both JSON strings are empty or the strings are equal. Any
        // other difference, including different text for the same data, opens the dialog.
        if ((StringUtils2.isEmptyJson(mLastJson) && StringUtils2.isEmptyJson(json)) || (mLastJson != null && mLastJson.equals(json))) {
            finish();
        } else {
            SaveTipsDialog dialog = new SaveTipsDialog(this);
            dialog.setCancelSaveDraftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling only closes the dialog and keeps the user on the screen; the
                    // other button closes it and finishes.
                    dialog.dismiss();
                }
            });
            dialog.setNotSaveDraftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Entries keep their list order, and any entry with neither text nor files is left out.
     */
    public String createHttpJsonString() {
        JsonArray array = new JsonArray();
        for (CertifySkillInfo info : mCertifySkillInfos) {
            if (!StringUtils2.isEmpty(info.getInfo()) || info.hasFiles()) {
                array.add(info.createHttpJsonObject());
            }
        }
        return array.toString();
    }

    /**
     * Writes only pairs with a non-empty key and value. When the map is empty nothing is written,
     * so a previously stored value stays.
     */
    public void save() {
        if (!ListUtils.isEmpty(mUrlToPath)) {
            JsonObject json = new JsonObject();
            for (Map.Entry<String, String> entry : mUrlToPath.entrySet()) {
                if (!StringUtils2.isEmpty(entry.getKey()) && !StringUtils2.isEmpty(entry.getValue())) {
                    json.addProperty(entry.getKey(), entry.getValue());
                }
            }
            PreferencesFactory.createDefaultPreferences().putString(SP_KEY_URL_TO_KEY_CACHE + mIndustryId, json.toString());
        }
    }

    /**
     * Replaces mUrlToPath with the stored map and fills mPathToUrl from its non-empty pairs,
     * keeping both directions in step.
     */
    public void read() {
        String json = PreferencesFactory.createDefaultPreferences().getString(SP_KEY_URL_TO_KEY_CACHE + mIndustryId);
        if (!StringUtils2.isEmpty(json)) {
            mUrlToPath = new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
            }.getType());
            if (!ListUtils.isEmpty(mUrlToPath)) {
                for (Map.Entry<String, String> entry : mUrlToPath.entrySet()) {
                    if (!StringUtils2.isEmpty(entry.getKey()) && !StringUtils2.isEmpty(entry.getValue())) {
                        mPathToUrl.put(entry.getValue(), entry.getKey());
                    }
                }
            }
        }
    }

    /**
     * Removes the stored map for the current industry id; the in-memory maps are left as they are.
     */
    public void clear() {
        PreferencesFactory.createDefaultPreferences().remove(SP_KEY_URL_TO_KEY_CACHE + mIndustryId);
    }

    /**
     * An empty JSON string is not put in the intent, so the opened screen reads null for the
     * proofs and starts with one blank entry.
     */
    public static void startForResult(Activity activity, String json, int industryId, int requestCode) {
        Intent intent = new Intent(activity, NewCertifySkillActivity.class);
        intent.putExtra("industry_id", industryId);
        if (!StringUtils2.isEmpty(json)) {
            intent.putExtra("verify_skill_proofs", json);
        }
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Returns the live list, so callers' changes affect this screen's entries.
     */
    public List<CertifySkillInfo> getSkillInfos() {
        return mCertifySkillInfos;
    }

    /**
     * Re-runs the entry's holder adjustment and rebinds only that row's images, if the row view
     * exists.
     */
    public void adjustCertifyBitmapAndVideoHolder(int position) {
        CertifySkillInfo info = mCertifySkillInfos.get(position);
        info.adjustCertifyBitmapAndVideoHolder();
        View view = mLinearLayout.getChildAt(position);
        if (view != null) {
            CertifySkillItemHolder holder = (CertifySkillItemHolder) view.getTag();
            if (holder != null) {
                holder.bindImages(info, position);
            }
        }

    }
}
