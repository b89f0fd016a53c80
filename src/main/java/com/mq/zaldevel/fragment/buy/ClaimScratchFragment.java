/*
 * Collects a scratch-card claim (serial, customer name, phone, a card offer and a photo) and sends
 * it to the "wsReceiveComplainCard" service. Text watchers, the offer spinner and the image
 * handler each end by calling updateSubmitButton, so the proceed button is enabled only once every
 * field is valid. Offers are fetched lazily on the first tap of the city text, and the chosen
 * offer's id is kept in productOfferingId. Photos go through onActivityResult by request code:
 * camera (2) or gallery (3) first goes to the crop screen, whose result (0) is read,
 * Base64-encoded and previewed. Request code 1 returns a picked contact's number into the phone
 * field.
 */
package com.mq.zaldevel.fragment.buy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mq.zaldevel.adapter.ScratchCardAdapter;
import com.mq.zaldevel.activity.MyCropImageActivity;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.dialog.ConfirmDialog;
import com.mq.zaldevel.dialog.ListDialog;
import com.mq.zaldevel.model.ModelClaimScratch;
import com.mq.zaldevel.model.ModelDoAction;
import com.mq.zaldevel.util.ServiceInfo;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment holding the claim form state; the fields below are shared between click handlers,
 * activity results and the submit-button check.
 */
public class ClaimScratchFragment extends BaseFragment implements View.OnClickListener {

    private Spinner citySpinner;
    private TextView cityText;

    /**
     * Stays null until offers load with at least one real entry; onClick uses null to decide
     * between loading and opening the spinner.
     */
    private ScratchCardAdapter cityAdapter;

    private Button proceedButton;
    private ImageView clearSerialButton, clearNameButton, clearPhoneButton;
    private ImageView imageUploadView;
    private EditText customerNameInput, phoneInput, serialInput;
    private TextView phoneInvalidText;
    /**
     * Target URI for the camera shot, kept in a field because the code-2 result in
     * onActivityResult reads it from here rather than from the returned intent.
     */
    private Uri imageUri;

    /**
     * Built on first use and reused on later taps.
     */
    private ListDialog photoSourceDialog;

    /**
     * Base64 text of the cropped image, sent as fileContent; set only after a successful read in
     * handleImageResult.
     */
    private String encodedImage = null;
    /**
     * Empty until an offer is picked; "#" marks the placeholder entry, and both values keep the
     * button disabled.
     */
    private String productOfferingId = "";
    String receiveDate = "";
    private boolean imageSelected = false;

    /**
     * Whole-string match: an optional "95" or "0" prefix, then exactly ten digits, so "0912345678"
     * and "09123456789" both pass while "12345" fails.
     */
    private final Pattern phonePattern = Pattern.compile("^?(95|0)?[0-9]{10}$");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses an existing rootView when there is one; otherwise builds the form.
        return rootView != null ? rootView : inflateView(R.layout.frgmt_claim_scratch, inflater, container);
    }

    private View inflateView(int layout, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(layout, container, false);

        initHeader(view);

        String title = getString(R.string.label_eload_scratch_claim_title);
        setHeaderTitle(view, title);

        proceedButton = view.findViewById(R.id.btnProcced);
        proceedButton.setOnClickListener(this);

        ImageView contactImage = view.findViewById(R.id.icContact);
        contactImage.setOnClickListener(this);

        clearSerialButton = view.findViewById(R.id.icClearSerialNumber);
        clearSerialButton.setOnClickListener(this);

        clearNameButton = view.findViewById(R.id.icClearCustomerName);
        clearNameButton.setOnClickListener(this);

        clearPhoneButton = view.findViewById(R.id.icClearPhoneNumber);
        clearPhoneButton.setOnClickListener(this);

        imageUploadView = view.findViewById(R.id.icImageUpload);
        imageUploadView.setOnClickListener(this);

        customerNameInput = view.findViewById(R.id.input_cust_name);
        // Prefills name and number from the session; setText fires the watchers, so the clear
        // icons and phone validation reflect the prefilled values.
        customerNameInput.setText(sessionApi.getCustomerName());
        customerNameInput.addTextChangedListener(new ClaimTextWatcher(customerNameInput));

        phoneInput = view.findViewById(R.id.input_phone_number);
        phoneInput.setText(sessionApi.getIsdn());
        phoneInput.addTextChangedListener(new ClaimTextWatcher(phoneInput));

        serialInput = view.findViewById(R.id.input_serial);
        serialInput.addTextChangedListener(new ClaimTextWatcher(serialInput));

        phoneInvalidText = view.findViewById(R.id.txtPhoneInvalid);

        ScrollView scrollView = view.findViewById(R.id.scroll);
        // Returning false hides the keyboard on any touch but still lets the scroll view handle
        // the gesture.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        bindCityViews(view);

        return view;
    }

    private void bindCityViews(View view) {
        citySpinner = view.findViewById(R.id.spinnerCity);
        cityText = view.findViewById(R.id.textSpinCity);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The visible city label mirrors the spinner, and the selected item's offer id is
                // stored for the submit request; choosing the placeholder stores "#", which
                // updateSubmitButton rejects.
                cityText.setText(((ModelClaimScratch.ModelScratchCard) cityAdapter.getItem(position)).name);

                productOfferingId = ((ModelClaimScratch.ModelScratchCard) cityAdapter.getItem(position)).productOfferingId;

                updateSubmitButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Tapping the label, not the spinner itself, drives loading and opening; see onClick.
        cityText.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btnProcced) {
            // Submission happens only after the user confirms in the dialog.
            new ConfirmDialog(getActivity(), new ConfirmDialog.ConfirmListener() {
                @Override
                protected void onConfirm(ConfirmDialog frmdialog) {
                    submitScratchCard();
                }
            })
                    .setContentText(getString(R.string.label_eload_confirm))
                    .setTitleText(getString(R.string.label_xac_nhan))
                    .show();
        } else if (id == R.id.icClearSerialNumber) {
            serialInput.setText("");
        } else if (id == R.id.icClearCustomerName) {
            customerNameInput.setText("");
        } else if (id == R.id.icClearPhoneNumber) {
            phoneInput.setText("");
        } else if (id == R.id.icContact) {
            pickContact();
        } else if (id == R.id.textSpinCity) {
            // First tap fetches offers, and a successful load opens the spinner itself; later taps
            // just open it. If no offers came back, the adapter stays null and the next tap
            // fetches again.
            if (cityAdapter == null) {
                loadProductOffers();
            } else {
                citySpinner.performClick();
            }
        } else if (id == R.id.icImageUpload) {
            showImageSourceDialog();
        }
    }

    private void showImageSourceDialog() {
        if (photoSourceDialog != null) {
            photoSourceDialog.show();
            return;
        }

        List<ListDialog.ListItem> items = new ArrayList<>();
        items.add(new ListDialog.ListItem(getString(R.string.pick_photo_camera), R.drawable.ic_pick_photo_camera));
        items.add(new ListDialog.ListItem(getString(R.string.pick_photo_gallery), R.drawable.ic_pick_photo_galerry));

        photoSourceDialog = new ListDialog(getActivity(), items, new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(ListDialog dialog, int position) {
                // Position 0 is the camera entry and position 1 the gallery entry, matching the
                // order the items were added.
                if (position == 0) {
                    requestImageSource(false);
                } else {
                    requestImageSource(true);
                }
                dialog.dismiss();
            }
        });

        photoSourceDialog.show();
    }

    private void loadProductOffers() {
        UiUtils.showLoading(getActivity());

        HashMap<String, Object> reqParams = new HashMap<>();
        // Sends an empty parameter map; the reply is parsed as ModelClaimScratch and handed to
        // onProductOffersLoaded.
        request("wsGetListProductOffer", reqParams, ModelClaimScratch.class, (b, o) -> onProductOffersLoaded(b, o));
    }

    private void onProductOffersLoaded(boolean b, Object o) {
        UiUtils.hideLoading();

        if (b) {
            ModelClaimScratch cardResp = (ModelClaimScratch) o;

            if (cardResp == null) return;

            // Empty placeholder entry, moved to the top by the reverse below
            List<ModelClaimScratch.ModelScratchCard> lstCard = new ArrayList<>(cardResp.lstProductOffer);
            ModelClaimScratch.ModelScratchCard firstCard = new ModelClaimScratch.ModelScratchCard();
            firstCard.productOfferingId = "#";
            firstCard.name = "";

            lstCard.add(firstCard);
            // Example: offers [A, B] become [A, B, #] and, after reversing, [#, B, A], so the
            // blank placeholder is first and the server order is reversed.
            Collections.reverse(lstCard);

            // Size 1 means only the placeholder is left, i.e. the server sent no offers; no
            // adapter is set.
            if (lstCard.size() == 1) return;

            cityAdapter = new ScratchCardAdapter(getActivity(), lstCard);
            citySpinner.setAdapter(cityAdapter);
            citySpinner.clearFocus();

            // The 100 ms delay lets the new adapter attach before the dropdown is opened.
            new Handler().postDelayed(() -> openCitySpinner(), 100);
        }
    }

    private void openCitySpinner() {
        citySpinner.performClick();
    }

    private String getReceiveDate() {
        Date currentTime = Calendar.getInstance().getTime();
        // Formats today as a four-digit year, two-digit month and two-digit day joined by hyphens,
        // and also caches it in receiveDate.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        receiveDate = sdf.format(currentTime);

        return receiveDate;
    }

    private void submitScratchCard() {
        UiUtils.showLoading(getActivity());

        // Values are read from the fields at submit time; the button rules ensure the serial and
        // name are non-blank, an offer is chosen, the phone matched the pattern and an image was
        // read.
        HashMap<String, Object> reqParams = new HashMap<>();
        reqParams.put("language", sessionApi.language);
        reqParams.put("isdn", phoneInput.getText().toString());
        reqParams.put("custName", customerNameInput.getText().toString());
        reqParams.put("imageName", "scratch_card");
        reqParams.put("fileContent", encodedImage);
        reqParams.put("prodOfferId", productOfferingId);
        reqParams.put("serial", serialInput.getText().toString());
        reqParams.put("receiveDate", getReceiveDate());

        // No response class is passed here; onSubmitResult casts the result to ModelDoAction and
        // shows its message only when the call succeeded and returned something.
        request("wsReceiveComplainCard", reqParams, null, (b, o) -> onSubmitResult(b, o));
    }

    private void onSubmitResult(boolean b, Object o) {
        UiUtils.hideLoading();
        if (b && o != null) ((ModelDoAction) o).showUserMsg(getActivity());
    }

    private void pickContact() {
        // The picker starts only after READ_CONTACTS is granted; its result comes back under
        // request code 1.
        runWithPermissions(new String[]{Manifest.permission.READ_CONTACTS}, new Runnable() {
            @Override
            public void run() {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactPickerIntent, 1);
            }
        }, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera finished: the photo was written to imageUri, so that URI goes to the crop screen.
        // Any exception is swallowed and nothing happens.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            try{
                Intent intent = new Intent();
                intent.setData(imageUri);
                startCrop(intent);
            }catch(Exception e){}

            return;
        }

        // Gallery finished: the chosen URI goes to the crop screen.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();

            Intent intent = new Intent();
            intent.setData(uri);
            startCrop(intent);

            return;
        }

        // Crop finished: only a result carrying a URI is read as the claim image.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data.getData() != null) {
                handleImageResult(data);
            }
        }

        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            //Nhận về contact được chọn
            ServiceInfo info = com.mq.zaldevel.util.AppHelper.getContactInfo(data.getData(), getActivity());

            // With no number found, the message gets the contact's title appended when there is
            // one; otherwise the number is placed in the phone field, which reruns the phone
            // validation.
            if (info == null || info.description == null) {
                String c = getString(R.string.msg_not_found_phone_number);
                c += " " + (info != null && info.title != null ? info.title : "");

                UiUtils.showMessage(getActivity(), c);
            } else {
                phoneInput.setText(info.description);
            }
        }
    }

    private void requestImageSource(boolean useFile) {
        if (!useFile) {
            // Camera needs CAMERA and WRITE_EXTERNAL_STORAGE, gallery only WRITE_EXTERNAL_STORAGE;
            // each launch runs after its permissions are granted.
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

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        ContentValues values = new ContentValues();
        // Inserts an empty MediaStore image row to get a URI the camera app writes the full-size
        // photo into.
        imageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Launches only when some app can handle image capture; otherwise nothing happens.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, 2);
        }
    }

    @SuppressLint("IntentReset")
    private void launchGallery() {
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");

        // The chooser offers GET_CONTENT providers plus the MediaStore PICK intent as an extra
        // initial option; the result returns under code 3.
        Intent chooserIntent = Intent.createChooser(getIntent, "");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

        startActivityForResult(chooserIntent, 3);
    }

    private void handleImageResult(Intent data) {
        Uri uri = data.getData();

        try {
            assert uri != null;
            byte[] inputData;
            // try-with-resources closes the stream after readAllBytes, which does not close it
            // itself.
            try (InputStream imageStream = getActivity().getContentResolver().openInputStream(uri)) {
                inputData = readAllBytes(imageStream);
            }

            // Base64.DEFAULT wraps the output with line breaks; this string becomes fileContent in
            // the submit request.
            encodedImage = Base64.encodeToString(inputData, Base64.DEFAULT);

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Once an image is shown, the view spans the parent width with 48-pixel margins
            // instead of its icon size.
            p.setMargins(48, 48, 48, 48);
            imageUploadView.setLayoutParams(p);

            Glide.with(getActivity())
                    .load(uri)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .into(imageUploadView);

            // Set only after the read and encode succeed; on IOException the previous image state
            // and button state stay as they were.
            imageSelected = true;

            updateSubmitButton();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the source URI to MyCropImageActivity; its result returns under request code 0.
     */
    private void startCrop(Intent data) {
        Intent intent = new Intent(getActivity(), MyCropImageActivity.class);
        intent.setData(data.getData());
        startActivityForResult(intent, 0);
    }

    /**
     * Copies the stream into memory in reads of at most 1024 bytes until read returns -1; a
     * 2500-byte stream might arrive as 1024, 1024 and 452 bytes.
     */
    public byte[] readAllBytes(InputStream inputStream) throws IOException {
        final int bufLen = 1024;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[bufLen];
        int readLen;

        while ((readLen = inputStream.read(buf)) != -1)
            outputStream.write(buf, 0, readLen);

        return outputStream.toByteArray();
    }

    /**
     * Called after every text change, offer selection and image read; each rule that fails
     * disables the button and returns, and only when all five pass is it enabled.
     */
    private void updateSubmitButton() {
        if (serialInput.getText().toString().trim().equals("")) {
            proceedButton.setEnabled(false);
            return;
        }

        if (customerNameInput.getText().toString().trim().equals("")) {
            proceedButton.setEnabled(false);
            return;
        }

        if (productOfferingId.equalsIgnoreCase("") || productOfferingId.equals("#")) {
            proceedButton.setEnabled(false);
            return;
        }

        // Relies on the watcher's onTextChanged having already set this visibility before
        // afterTextChanged calls this method.
        if (phoneInvalidText.getVisibility() == View.VISIBLE) {
            proceedButton.setEnabled(false);
            return;
        }

        if (!imageSelected) {
            proceedButton.setEnabled(false);
            return;
        }

        proceedButton.setEnabled(true);
    }

    /**
     * One watcher per input, dispatching on the view's id to update that field's clear icon and,
     * for the phone, its validation message.
     */
    private class ClaimTextWatcher implements TextWatcher {

        private View view;

        private ClaimTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {
                case R.id.input_serial:
                    // Clear icons are shown only while their field has text.
                    if (s.length() > 0) {
                        clearSerialButton.setVisibility(View.VISIBLE);
                    } else {
                        clearSerialButton.setVisibility(View.GONE);
                    }
                    break;
                case R.id.input_cust_name:
                    if (s.length() > 0) {
                        clearNameButton.setVisibility(View.VISIBLE);
                    } else {
                        clearNameButton.setVisibility(View.GONE);
                    }
                    break;
                case R.id.input_phone_number:
                    // The invalid-number message shows whenever the whole text fails phonePattern,
                    // including when the field is empty.
                    Matcher m = phonePattern.matcher(s);
                    if (!m.matches()) {
                        phoneInvalidText.setVisibility(View.VISIBLE);
                    } else {
                        phoneInvalidText.setVisibility(View.GONE);
                    }

                    if (s.length() > 0) {
                        clearPhoneButton.setVisibility(View.VISIBLE);
                    } else {
                        clearPhoneButton.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after onTextChanged, so the visibility changes above are in place when the
            // button state is recomputed.
            updateSubmitButton();
        }
    }
}
