/*
 * Edits the customer's name and ID number and the images attached to their ID records (DNI items),
 * then sends the whole customer record with "wsUpdateCustomerInfo". The fragment gets its
 * ModelAllSubInfo through newInstance, and onCreateView fills the inputs and the adapter's card
 * list from it. Tapping a card stores its index and slides up an album/camera option panel. The
 * chosen source leads through onActivityResult to the crop activity, then to a background task
 * that Base64-encodes the cropped image into that card. On update, buildCustomerJson and
 * buildFileList turn the data into request values by way of Gson and org.json, and a success
 * writes the new name and ID number to the session.
 */
package com.mq.zaldevel.fragment.info;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.mq.zaldevel.adapter.PersonalInfoEditAdapter;
import com.mq.zaldevel.activity.MyCropImageActivity;
import com.mq.zaldevel.api.AccountSession;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.model.ModelAllSubInfo;
import com.mq.zaldevel.util.AnimationHelper;
import com.mq.zaldevel.util.AppConstants;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoEditV2Fragment extends BaseFragment implements View.OnClickListener {

    // Data variable
    private ModelAllSubInfo customerInfo;
    /**
     * Index of the card whose image is being replaced; -1 until a card is tapped, and an encoded
     * image is attached only when it is not -1.
     */
    private int selectedCardIndex = -1;
    /**
     * MediaStore row created before the camera starts; the camera writes the photo there, and the
     * request code 2 result crops from this URI instead of from the returned intent.
     */
    private Uri photoUri = null;
    private List<ModelAllSubInfo.DNIItem> dniItems = new ArrayList<>();

    View updateButton;
    View closeButton;
    View containerView;
    EditText nameInput;
    EditText passportInput;
    RecyclerView cardList;
    PersonalInfoEditAdapter dniAdapter;

    View eventView;
    View optionLayout;
    View albumOptionButton;
    View cameraOptionButton;
    View cancelOptionButton;
    View optionSpaceView;


    /**
     * customerInfo is set directly on the new instance; when it is null, onCreateView leaves the
     * form empty and the update button does nothing.
     */
    public static PersonalInfoEditV2Fragment newInstance(ModelAllSubInfo customerInfo) {
        PersonalInfoEditV2Fragment fragment = new PersonalInfoEditV2Fragment();
        fragment.setCustomerInfo(customerInfo);
        return fragment;
    }

    private PersonalInfoEditV2Fragment setCustomerInfo(ModelAllSubInfo customerInfo) {
        this.customerInfo = customerInfo;
        return this;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_person_info_edit);
    }

    /**
     * Request payload for the customer record: each SerializedName is the JSON key that
     * buildCustomerJson produces through Gson.
     */
    public static class CustomerInfo {
        @SerializedName("name")
        public String name;
        @SerializedName("custId")
        public long custId;
        @SerializedName("idType")
        public String idType;
        @SerializedName("custType")
        public String custType;
        @SerializedName("idTypeName")
        public String idTypeName;
        @SerializedName("idIssuePlace")
        public String idIssuePlace;
        @SerializedName("idIssueDate")
        public String idIssueDate;
        @SerializedName("birthDate")
        public String birthDate;
        @SerializedName("streetBlockName")
        public String streetBlockName;
        @SerializedName("streetBlock")
        public String streetBlock;
        @SerializedName("province")
        public String province;
        @SerializedName("precinct")
        public String precinct;
        @SerializedName("district")
        public String district;
        @SerializedName("address")
        public String address;
        @SerializedName("nationality")
        public String nationality;
        @SerializedName("idNo")
        public String idNo;

        /**
         * One attached ID file; buildFileList copies each DNI item's content, image name, record
         * code and record id into these fields.
         */
        public static class DniFileItem {
            @SerializedName("recordTypeId")
            public int recordTypeId;
            @SerializedName("fileCode")
            public String fileCode;
            @SerializedName("fileName")
            public String fileName;
            @SerializedName("fileContent")
            public String fileContent;
        }
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is set right after inflation below, so later calls return the same view with
        // its current input and card state.
        if (rootView != null) {
            return rootView;
        }
        View v = inflater.inflate(R.layout.frgmt_personal_info_edit_v2, container, false);
        rootView = v;
        initHeader(v);

        // Title
        TextView txt01 = (TextView) v.findViewById(R.id.txt01);
        txt01.setText(R.string.personal_info_v2_title_name);
        TextView txt02 = (TextView) v.findViewById(R.id.txt02);
        txt02.setText(R.string.personal_info_v2_title_idNo);
        TextView txt03 = (TextView) v.findViewById(R.id.txt03);
        txt03.setText(R.string.personal_info_v2_edit_button_update);
        TextView txt04 = (TextView) v.findViewById(R.id.txt04);
        txt04.setText(R.string.personal_info_v2_edit_button_close);

        // Button
        updateButton = v.findViewById(R.id.buttonUpdate);
        closeButton = v.findViewById(R.id.buttonClose);

        updateButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        containerView = v.findViewById(R.id.viewContainer);
        containerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        nameInput = v.findViewById(R.id.editName);
        passportInput = v.findViewById(R.id.editPassportNumber);

        cardList = v.findViewById(R.id.recyclerCards);
        LinearLayoutManager layoutManager = new LinearLayoutManager(v.getContext(), LinearLayoutManager.VERTICAL, false);
        cardList.setLayoutManager(layoutManager);
        // The adapter is created once and kept; a card tap hides the keyboard, remembers the
        // position for the encoded image and opens the option panel.
        if (dniAdapter == null) {
            dniAdapter = new PersonalInfoEditAdapter(new PersonalInfoEditAdapter.PersonalInfoEditClickListener() {
                @Override
                public void onItemClick(int position, ModelAllSubInfo.DNIItem item) {
                    hideKeyboard();
                    selectedCardIndex = position;
                    showImageOptions();
                }
            });
        }

        bindOptionViews(v);
        // Cleared before loading so the list shows only the items set below.
        dniAdapter.clear();

        // Load Customer Info
        if (customerInfo == null) return v;

        // The adapter is attached only on this path, so with no customer info the card list has no
        // adapter.
        dniAdapter.setItems(customerInfo.customer.lstdni, false);
        cardList.setAdapter(dniAdapter);

        // Null stored values show as empty text; buildCustomerJson maps empty input back to the
        // stored value.
        nameInput.setText(customerInfo.customer.name == null ? "" : customerInfo.customer.name);
        passportInput.setText(customerInfo.customer.idno == null ? "" : customerInfo.customer.idno);
        return v;
    }

    private void bindOptionViews(View v) {
        eventView = v.findViewById(R.id.viewEvent);
        optionLayout = v.findViewById(R.id.layoutOption);
        albumOptionButton = v.findViewById(R.id.buttonImageOptionAlbum);
        albumOptionButton.setOnClickListener(this);
        cameraOptionButton = v.findViewById(R.id.buttonImageOptionCamera);
        cameraOptionButton.setOnClickListener(this);
        cancelOptionButton = v.findViewById(R.id.buttonCancelImageOption);
        cancelOptionButton.setOnClickListener(this);
        optionSpaceView = v.findViewById(R.id.viewOptionSpace);
        optionSpaceView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        switch (v.getId()) {
            case R.id.buttonUpdate:
                if (validateCustomer(customerInfo)) {
                    submitCustomerUpdate();
                }
                break;
            case R.id.buttonClose:
                goBack();
                break;
            case R.id.buttonImageOptionAlbum:
                requestImage(true);
                hideImageOptions();
                break;
            case R.id.buttonCancelImageOption:
                hideImageOptions();
                break;
            case R.id.buttonImageOptionCamera:
                requestImage(false);
                hideImageOptions();
                break;
            case R.id.viewOptionSpace:
                hideImageOptions();
                break;
        }
    }

    private void showImageOptions() {
        optionLayout.setVisibility(View.VISIBLE);
        // The update and close buttons are hidden while the panel is open so they can't be tapped
        // beneath it.
        updateButton.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
        AnimationHelper.fadeInSlideUp(eventView);
    }

    private void hideImageOptions() {
        // The buttons come back only when the hide animation ends; on API 21 and later the layout
        // change is animated, and any error from that is ignored.
        AnimationHelper.hideWithListener(eventView, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                optionLayout.setVisibility(View.GONE);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        android.transition.TransitionManager.beginDelayedTransition((ViewGroup) containerView);
                } catch (Exception ex) {
                }
                updateButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private boolean validateCustomer(ModelAllSubInfo customerInfo) {
        // The only check is that customer info exists; input fields are not validated here.
        return customerInfo != null;
    }

    private void submitCustomerUpdate() {
        // A null map means the JSON conversion failed; the error is shown only while the fragment
        // has an activity.
        Map<String, Object> customerJson = buildCustomerJson(customerInfo);
        if (customerJson == null) {
            if (getActivity() != null) {
                UiUtils.showError(getActivity(), getString(R.string.personal_info_v2_update_error));
            }
            return;
        }

        // null when the customer has no DNI items, and it is sent as is.
        List<Object> lstFile = buildFileList(customerInfo);

        HashMap<String, Object> params = new HashMap<>();
        params.put("customerSelfCareInfoDTO", customerJson);
        params.put("lstFile", lstFile);
        params.put("staffCode",  AppConstants.brandCode);
        params.put("shopCode", AppConstants.brandCode);
        params.put("reasonId", AppConstants.phoneNumber);
        params.put("ipAddress", "127.0.0.1");
        UiUtils.showLoading(getActivity());
        // The session shows no error of its own for this request: the failure message is shown
        // below.
        AccountSession.getInstance().silentRequest = true;
        request("wsUpdateCustomerInfo", params, Object.class, new RequestCallback() {
            @Override
            public void onRequestFinish(boolean success, Object data) {
                // The loading is hidden before any other step, and a failure returns early when
                // the fragment has no activity, so getString is never reached without one.
                UiUtils.hideLoading();
                if (!success) {
                    if (getActivity() == null)
                        return;
                    UiUtils.showError(getActivity(), getString(R.string.personal_info_v2_update_error));
                    return;
                }
                // The session keeps the accepted name and ID number: the info screen looks the customer up by them.
                sessionApi.mainInfo.name = (String) customerJson.get("name");
                sessionApi.mainInfo.idNo = (String) customerJson.get("idNo");
                // Any exception from showing the message or going back is ignored; the session
                // fields are already updated by then.
                try {
                    UiUtils.showSuccess(getActivity(), getString(R.string.personal_info_v2_update_success));
                    goBack();
                } catch (Exception ignored) {

                }
            }
        });
    }

    private List<Object> buildFileList(ModelAllSubInfo customerInfo) {
        // Each DNI item becomes a DniFileItem, and the list goes through Gson and JSONArray so the
        // request gets what AppHelper.jsonArrayToList returns instead of the objects themselves.
        // For two items the result has two entries, each with recordTypeId, fileCode, fileName and
        // fileContent. A null or empty lstdni, or a JSONException, returns null.
        List<Object> list = new ArrayList<>();
        if (customerInfo.customer.lstdni != null && customerInfo.customer.lstdni.size() > 0) {
            for (ModelAllSubInfo.DNIItem f : customerInfo.customer.lstdni) {
                CustomerInfo.DniFileItem item = new CustomerInfo.DniFileItem();
                item.fileContent = f.content;
                item.fileName = f.imagename;
                item.fileCode = f.recordcode;
                item.recordTypeId = f.recordid;
                list.add(item);
            }
            String json = new Gson().toJson(list);
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(json);
                return AppHelper.jsonArrayToList(jsonArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    private void requestImage(boolean isForAlbum) {
        // The camera needs CAMERA and storage write permission, the album only storage write; the
        // image request starts only from runWithPermissions' callback.
        if (!isForAlbum) {
            runWithPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                @Override
                public void run() {
                    launchCamera();
                }
            }, null);
        } else {
            runWithPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Runnable() {
                @Override
                public void run() {
                    launchGallery();
                }
            }, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes chain: 2 is the camera and 3 the album, both handing their image URI to
        // the crop screen, which returns under 349 with the cropped image to encode. Results other
        // than RESULT_OK are ignored.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            try {
                Intent i = new Intent();
                i.setData(photoUri);
                startCrop(i);
            } catch (Exception e) {
            }
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            Uri targetUri = data.getData();
            Intent i = new Intent();
            i.setData(targetUri);
            startCrop(i);
        } else if (requestCode == 349 && resultCode == Activity.RESULT_OK) {
            if (data.getData() != null) {
                handleGalleryResult(data);
            }
        }
    }

    /**
     * handleGalleryResult: xử lý ảnh đã cắt
     */
    private void handleGalleryResult(Intent data) {
        Uri targetUri = data.getData();
        encodeImageAndAttach(targetUri);
    }

    private void startCrop(Intent data) {
        // Only the data URI of the passed intent is used; the crop result returns under 349.
        Intent intent = new Intent(getActivity(), MyCropImageActivity.class);
        intent.setData(data.getData());
        startActivityForResult(intent, 349);
    }

    private void launchCamera() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // An empty image row is inserted first so the camera has a URI to write the full photo to;
        // when no camera app resolves, nothing starts but photoUri is still replaced.
        photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, 2);
        }
    }

    private void launchGallery() {
        // The chooser offers GET_CONTENT apps, with an ACTION_PICK gallery intent added as an
        // extra choice; its title is empty.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        Intent intentPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentPick.setType("image/*");

        Intent chooser = Intent.createChooser(intent, "");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{intentPick});

        startActivityForResult(chooser, 3);
    }

    /**
     * encodeImageAndAttach: thread encode ảnh thành string
     */
    private void encodeImageAndAttach(final Uri uri) {
        // Reading and encoding run off the main thread; onPostExecute runs on the main thread and
        // writes into the card at selectedCardIndex as it is when encoding ends. Base64 turns each
        // 3 bytes into 4 characters, so a 3072-byte image gives 4096 characters, and
        // Base64.DEFAULT also adds line breaks. A read error yields null and leaves the card
        // unchanged.
        new AsyncTask<Uri, Void, String>() {
            @Override
            protected String doInBackground(Uri... uris) {
                try {
                    InputStream inputStream = getActivity().getContentResolver().openInputStream(uris[0]);
                    byte[] bytes;
                    try {
                        bytes = readAllBytes(inputStream);
                    } finally {
                        inputStream.close();
                    }
                    return Base64.encodeToString(bytes, Base64.DEFAULT);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String content) {
                super.onPostExecute(content);

                if (content != null && selectedCardIndex != -1 && dniAdapter != null) {
                    dniAdapter.updateContent(selectedCardIndex, uri, content);
                }
            }
        }.execute(uri);

    }

    /**
     * readAllBytes: convert Ảnh thành byte
     */
    public byte[] readAllBytes(InputStream inputStream) throws IOException {
        // Copies the stream in chunks of up to 1024 bytes until read returns -1; a 2500-byte image
        // could arrive as 1024, 1024 and 452. The stream is not closed here; encodeImageAndAttach
        // closes it in its finally block.
        final int bufLen = 1024;
        byte[] buf = new byte[bufLen];
        int readLen;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while ((readLen = inputStream.read(buf)) != -1)
            outputStream.write(buf, 0, readLen);

        return outputStream.toByteArray();
    }


    /**
     * xây dựng JSON
     */
    Map<String, Object> buildCustomerJson(ModelAllSubInfo customerInfo) {
        try {
            // Trimmed inputs that end up empty fall back to the stored name and ID number, so
            // clearing a field keeps the old value.
            CustomerInfo updatedCust = new CustomerInfo();
            String name = nameInput.getText().toString().trim();
            String idno = passportInput.getText().toString().trim();
            updatedCust.name = name.equals("") ? customerInfo.customer.name : name;
            updatedCust.custId = customerInfo.customer.custid;
            updatedCust.custType = customerInfo.customer.custtype;
            updatedCust.idNo = idno.equals("") ? customerInfo.customer.idno : idno;
            updatedCust.idType = customerInfo.customer.idtype;
            updatedCust.idTypeName = customerInfo.customer.idtypename;
            updatedCust.idIssuePlace = customerInfo.customer.idissueplace;
            // Only the first 10 characters of each stored date string are sent.
            updatedCust.idIssueDate = customerInfo.customer.idissuedate.substring(0, 10);
            updatedCust.birthDate = customerInfo.customer.birthdate.substring(0, 10);
            updatedCust.streetBlock = customerInfo.customer.streetBlock;
            updatedCust.streetBlockName = customerInfo.customer.streetBlockName;
            updatedCust.province = customerInfo.customer.province;
            updatedCust.precinct = customerInfo.customer.precinct;
            updatedCust.district = customerInfo.customer.district;
            updatedCust.address = customerInfo.customer.address;
            updatedCust.nationality = customerInfo.customer.nationality;
            // Gson leaves out null fields by default, so stored nulls are absent from the map,
            // while custId, a long, is always present.
            String json = new Gson().toJson(updatedCust);

            JSONObject jsonObject = new JSONObject(json);
            return AppHelper.jsonToMap(jsonObject);
        } catch (JSONException e) {
            // Only a JSONException from the conversion leads to null, which submitCustomerUpdate
            // reports as an update error.
            return null;
        }
    }
}
