/*
 * Base for screens where the user sets a profile photo. Tapping the avatar asks for photo
 * permissions, then offers gallery, camera or removal. Camera and gallery results come back
 * through onActivityResult and go to the image cropper, and uploadPhoto shows the result in the
 * avatar through Glide. selectedImageUri carries the image between these steps and is kept in the
 * saved instance state, which initPhotoView reads back. The photo path is stored in or deleted
 * from UserPhotoRepository, keyed by account id, only for a ProfileActivity with credentials.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import c.e.a.a.e.g_2;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mparticle.MParticle;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.HashMap;

import tcl.lyon.R;

import via.rider.AlphaValues;
import via.rider.ViaRiderApplication;
import via.rider.analytics.AnalyticsTracker;
import via.rider.analytics.event.signup.AddProfilePicClickEvent;
import via.rider.components.AddressClickListener;
import via.rider.components.CircleImageView;
import via.rider.components.ProposalView;
import via.rider.dialog.PhotoOptionsDialog;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.Optional;
import via.rider.model.UserPhoto;
import via.rider.repository.UserPhotoRepository;
import via.rider.util.AnalyticsUtils;
import via.rider.util.BookingErrorHandler;
import via.rider.util.DialogUtils;
import via.rider.util.ImageUtils;
import via.rider.util.PermissionHandler;

/**
 * Base class for activities that let the user pick, crop and remove a profile photo.
 */
public abstract class PhotoPickerActivity extends BaseCredentialsActivity {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(PhotoPickerActivity.class);

    /**
     * Its handleResult is fed from onRequestPermissionsResult, and that is what delivers the grant
     * callback in photoClickListener.
     */
    protected PermissionHandler permissionHelper = new PermissionHandler();

    protected CircleImageView avatarView;
    /**
     * The image in progress: set by the camera option, a gallery result or a crop, and cleared by
     * a non-OK result or by removing the photo.
     */
    protected Uri selectedImageUri;

    private String[] photoOptions;
    private UserPhotoRepository userPhotoRepository;
    /**
     * Chooses between the add and update labels in uploadPhoto and between the two option arrays
     * in showPhotoOptions; showPhotoOptions recomputes it each time.
     */
    private boolean hasPhoto;
    private ProposalView permissionDialog;

    /**
     * Passed to the ImageUtils pick, capture and crop calls, which use it to start their intents
     * for a result.
     */
    private ImageUtils.IntentLauncher imagePickerCallback = (imagePickerIntent, requestCode) -> {
        // The flag is raised before launching. If no activity can take the intent, the earlier
        // value is put back so the flag does not stay set for a launch that never happened.
        final boolean oldIntentLaunchPending = intentLaunchPending;
        intentLaunchPending = true;
        try {
            startActivityForResult(imagePickerIntent, requestCode);
        } catch (final ActivityNotFoundException ex) {
            intentLaunchPending = oldIntentLaunchPending;
            LOGGER.debug("No Activity found to handle Intent");
        }
    };

    /**
     * Asks for the photo permissions with request code 8. On a grant it opens the options dialog.
     * On a refusal it shows the settings prompt unless one is already showing, so repeated taps never stack prompts.
     */
    protected AddressClickListener photoClickListener = new AddressClickListener() {
        @Override
        public void onClick(final View view) {
            LOGGER.info("onPhotoClick");
            AnalyticsTracker.getInstance().logEvent(new AddProfilePicClickEvent());
            permissionHelper.requestPermission(PhotoPickerActivity.this, 8,
                    isGranted -> {
                        if (isGranted) {
                            AnalyticsUtils.logEvent(g_2.TAP, "UPDATE_PHOTO");
                            showPhotoOptions();
                        } else if ((permissionDialog == null
                                || (permissionDialog != null && !permissionDialog
                                .isShowing()))) {
                            permissionDialog = PermissionHandler
                                    .showPermissionPrompt(PhotoPickerActivity.this,
                                            getString(R.string.permission_photo_prompt),
                                            result -> {
                                        LOGGER.debug("Permissions: open permissions settings = "
                                                        + result);
                                                        if (result) {
                                                            PermissionHandler
                                                                    .openAppSettings(PhotoPickerActivity.this);
                                                        }
                                            });
                        }
                    }, PermissionHandler.PHOTO_PERMISSIONS);
        }
    };

    /**
     * Does nothing without a selected image, for instance when a capture result arrives with
     * selectedImageUri still null.
     */
    private void cropSelectedImage() {
        if (selectedImageUri == null) {
            return;
        }
        ImageUtils.cropImage(PhotoPickerActivity.this, selectedImageUri, imagePickerCallback);
    }

    /**
     * Clears the pending image and puts back the placeholder avatar; the stored photo is deleted
     * only for a ProfileActivity with credentials.
     */
    private void resetPhoto() {
        selectedImageUri = null;
        if (this instanceof ProfileActivity && credentialsRepository.getCredentials().isPresent()) {
            final long accountId = credentialsRepository.getCredentials().get().getId();
            userPhotoRepository.deletePhoto(accountId);
        }
        avatarView.setImageResource(R.drawable.ic_user_photo);
        setAvatarSelected(false);
    }

    /**
     * Hook called with true after an image is shown and with false after removal; the base does
     * nothing.
     */
    protected void setAvatarSelected(final boolean selected) {
        // left blank to be overridden
    }

    /**
     * Resolves the selected URI to a file path and returns silently when that path is empty. The
     * add or update label comes from hasPhoto before it is set below, so a first upload logs add
     * and a second one logs update.
     */
    public void uploadPhoto() {
        final String path = ImageUtils.getPathFromUri(this, selectedImageUri);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        logPhotoAction(hasPhoto ? "update" : "add");
        if (this instanceof ProfileActivity && credentialsRepository.getCredentials().isPresent()) {
            final long accountId = credentialsRepository.getCredentials().get().getId();
            userPhotoRepository.add(new UserPhoto(accountId, path));
        }
        final DrawableTypeRequest<String> request =
                Glide.with(ViaRiderApplication.getInstance()).load(path);

        // Caches the transformed result on disk; the load only starts at into, after the calls
        // before it have configured the request.
        request.diskCacheStrategy(DiskCacheStrategy.RESULT);
        request.c_6(R.drawable.ic_add_user_logo);
        request.b_6(R.drawable.ic_add_user_logo);
        request.d_5();
        request.c_5();
        request.into(avatarView);
        // From here on uploadPhoto logs update rather than add, until showPhotoOptions recomputes
        // the flag.
        setAvatarSelected(true);
        hasPhoto = true;
    }

    /**
     * Sends one custom event carrying the subclass's screen name and the given action: add, update
     * or remove.
     */
    private void logPhotoAction(final String action) {
        AnalyticsLogger.logCustomProperty("setup_rider_image",
                MParticle.EventType.Transaction,
                new HashMap<String, String>() {{
                    put("screen", getScreenName());
                    put("action", action);
                }});
    }

    protected abstract String getScreenName();

    protected void showPhotoOptions() {
        final Optional<BookingRequest> c = credentialsRepository.getCredentials();
        // Without credentials the id is Long.MIN_VALUE, and the lookup below still runs with it.
        final long accountId =
                c.isPresent() ? c.get().getId()
                        : Long.MIN_VALUE;
        final UserPhoto userPhoto = userPhotoRepository.getUserPhotoById(accountId);
        // A photo counts as present when a ProfileActivity has a stored non-empty path, or when
        // any image is pending. For example, a screen that is not a ProfileActivity with nothing
        // pending gets the create options.
        hasPhoto = (this instanceof ProfileActivity && userPhoto != null && !TextUtils
                .isEmpty(userPhoto.getPath())) || selectedImageUri != null;
        if (hasPhoto) {
            photoOptions = getResources().getStringArray(R.array.photo_options_delete);
        } else {
            photoOptions = getResources().getStringArray(R.array.photo_options_create);
        }

        DialogUtils.showPhotoOptions(PhotoPickerActivity.this, new PhotoOptionsDialog.PhotoOptionsListener() {
            @Override
            public void onGallery() {
                ImageUtils.pickImage(PhotoPickerActivity.this, imagePickerCallback);
            }

            @Override
            public void onRemovePhoto() {
                resetPhoto();
                logPhotoAction("remove");
            }

            @Override
            public void onCamera() {
                // The returned URI is kept because the capture branch of onActivityResult crops
                // this stored URI instead of reading the result intent; onSaveInstanceState also
                // preserves it.
                selectedImageUri = ImageUtils
                        .captureImage(PhotoPickerActivity.this, selectedImageUri,
                                imagePickerCallback);
            }
        }, photoOptions);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 11:
                // image captured into selectedImageUri
                cropSelectedImage();
                break;
            case 10:
                // image picked, its uri comes with the result
                if (data != null && data.getData() != null) {
                    selectedImageUri = data.getData();
                    cropSelectedImage();
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                handleCropResult(resultCode, data);
                break;
            default:
                break;
            }
        } else {
            // Any result other than OK drops the pending image, so a canceled capture, pick or
            // crop leaves nothing to upload.
            selectedImageUri = null;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // userPhotoRepository is assigned only here, after super.onCreate returns, so
        // initPhotoView, showPhotoOptions, uploadPhoto and resetPhoto all need this to have run.
        super.onCreate(savedInstanceState);

        photoOptions = getResources().getStringArray(R.array.photo_options_create);
        userPhotoRepository = new UserPhotoRepository(this);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every result so that the callback passed to requestPermission in
        // photoClickListener can fire.
        permissionHelper.handleResult(this, requestCode, permissions,
                grantResults);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as a string under selected_image; initPhotoView parses it back and shows it again.
        if (selectedImageUri != null) {
            outState.putString("selected_image", selectedImageUri.toString());
        }
    }

    /**
     * Dims the view and takes over all its touches. Each event is consumed, so the view's own
     * click handling no longer runs, and lifting the finger shows the message.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void attachTouchLogger(final View v, final String message) {
        v.setAlpha(AlphaValues.DISABLED);
        v.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                DialogUtils.showMessage(PhotoPickerActivity.this, message);
            }
            return true;
        });
    }

    /**
     * Must run after the content view holds ivAvatar and after onCreate here has set the
     * repository. A ProfileActivity without credentials triggers the missing-credentials handler
     * but still continues with the Long.MIN_VALUE id.
     */
    protected void initPhotoView(final Bundle savedInstanceState) {
        avatarView = (CircleImageView) findViewById(R.id.ivAvatar);
        avatarView.setOnClickListener(photoClickListener);
        final Optional<BookingRequest> c = credentialsRepository.getCredentials();
        long accountId = Long.MIN_VALUE;
        if (c.isPresent()) {
            accountId = c.get().getId();
        } else if (this instanceof ProfileActivity) {
            BookingErrorHandler.handleMissingCredentials(this);
        }
        // A saved image takes precedence over the stored photo. It is parsed back and shown
        // through uploadPhoto, which logs again and, for a ProfileActivity, stores the path again.
        if (savedInstanceState != null) {
            final String selectedImageUriString = savedInstanceState.getString("selected_image");
            if (selectedImageUriString != null) {
                selectedImageUri = Uri.parse(selectedImageUriString);
                uploadPhoto();
            }
        } else if (accountId != Long.MIN_VALUE
                && this instanceof ProfileActivity) {
            // Reached only for a ProfileActivity with a real account id and no saved image.
            final UserPhoto userPhoto = userPhotoRepository.getUserPhotoById(accountId);
            if (userPhoto != null && !TextUtils.isEmpty(userPhoto.getPath())) {
                final DrawableTypeRequest<String> request =
                        Glide.with(ViaRiderApplication.getInstance()).load(userPhoto.getPath());
                request.diskCacheStrategy(DiskCacheStrategy.RESULT);
                request.c_6(R.drawable.ic_add_user_logo);
                request.d_5();
                request.c_5();
                // Returning false from both callbacks leaves Glide's normal handling in place, so
                // the image is still set into avatarView; on success the avatar is also marked
                // selected.
                request.listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(final Exception e, final String model,
                            final Target<GlideDrawable> target,
                            final boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final GlideDrawable resource, final String model,
                            final Target<GlideDrawable> target,
                            final boolean isFromMemoryCache, final boolean isFirstResource) {
                        LOGGER.debug("APPIUM_TEST, set selected");
                        avatarView.setSelected(true);
                        setAvatarSelected(true);
                        return false;
                    }
                });
                request.into(avatarView);
            }
        }
    }

    /**
     * uploadPhoto runs afterwards in every case, reading selectedImageUri as it then stands.
     */
    private void handleCropResult(final int resultCode, final Intent data) {
        final CropImageView.CropResult result = CropImage.getActivityResult(data);
        if (resultCode == Activity.RESULT_OK) {
            selectedImageUri = result.g();
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            Toast.makeText(PhotoPickerActivity.this, result.c().getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        uploadPhoto();
    }
}
