/*
 * Fetches a per-city theme config through Amazon S3 and applies it, keeping the map style, marker
 * images and colors in local files and in SeasonalConfigRepository. load decides whether a fetch
 * is needed, and downloadThemeConfig reads the config file once its transfer completes.
 * applyThemeConfig then stores the entity and starts one transfer for the map style and one for
 * each matched image. The three counters shared by the transfer listeners let
 * onAllDownloadsFinished mark the stored entity ready only after every started transfer has ended,
 * and only if all of them succeeded.
 */
package via.rider.config;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.config.CreditCardData;
import via.rider.theme.SeasonalIcon;
import via.rider.config.ThemeConfig;
import via.rider.frontend.entity.city.CityInfo;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.CityRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.entities.CustomColorEntity;
import via.rider.repository.entities.CustomIconEntity;
import via.rider.repository.entities.SeasonalConfigEntity;

public class SeasonalThemeManager {

    private static final SeasonalThemeManager instance = new SeasonalThemeManager();
    private static final ViaLogger logger = ViaLogger.getLogger(SeasonalThemeManager.class);

    private TransferUtility transferUtility;
    /**
     * Counts transfers started since the last load; finishedDownloads counts those that ended
     * either way, and succeededDownloads counts those that completed.
     */
    private AtomicInteger startedDownloads;
    private AtomicInteger finishedDownloads;
    private AtomicInteger succeededDownloads;

    public static SeasonalThemeManager getInstance()
    {
        return instance;
    }

    /**
     * Runs once, when the class is initialized, because the instance is created eagerly; the
     * credentials provider and the S3 client both use the US East 1 region.
     */
    private SeasonalThemeManager()
    {
        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                ViaRiderApplication.getInstance(),
                ViaRiderApplication.getInstance().getString(R.string.amazon_identity), // Identity pool ID
                Regions.US_EAST_1 // Region
        );

        AmazonS3Client s3 = new AmazonS3Client(credentialsProvider);
        s3.setRegion(Region.getRegion(Regions.US_EAST_1));
 	TransferUtility.Builder builder = TransferUtility.builder();
        builder.s3Client(s3);
        builder.context(ViaRiderApplication.getInstance());

        builder.defaultBucket("via-rider");

        transferUtility = builder.build();
    }

    public void load(Context context)
    {
        // Fresh counters for this run, so counts from an earlier load do not mix with the new
        // transfers.
        startedDownloads = new AtomicInteger();
        finishedDownloads = new AtomicInteger();
        succeededDownloads = new AtomicInteger();

        // Nothing happens unless the enable_app_theme A/B flag is on, and without a city nothing
        // is fetched.
        boolean isAbBooleanEnabled = new ABTestingRepository(context).isABBooleanEnabled("enable_app_theme");
        if (isAbBooleanEnabled)
        {
            final SeasonalConfigEntity entity = SeasonalConfigRepository.getInstance().getSeasonalConfig();
            logger.info("load(). previous config entity is " + (entity == null ? " empty " : entity.toString()));
            final CityInfo city = new CityRepository(context).getCity();
            if(entity!= null && city != null)
            {
                // A stored config past its expiration time, or saved for another city, is thrown
                // away together with the map style file. The fetch then runs with no previous
                // entity, so the result is applied whatever its version.
                if (entity.getExpirationDate() < System.currentTimeMillis() ||
                        (long)city.getCityId() != entity.getCityId())
                {
                    context.deleteFile("map_style.json");
                    SeasonalConfigRepository.getInstance().clear();
                    downloadThemeConfig(context,null,city.getCityId());
                    return;
                }

                // Passing the current entity lets the fetch skip applying a config whose version
                // matches one already marked ready.
                downloadThemeConfig(context,entity,city.getCityId());
            }
            else if(city != null)
            {
                downloadThemeConfig(context,null,city.getCityId());
            }
      }
      else
      {
            logger.debug("load: ab test was false");
        }
    }

    private void downloadThemeConfig(Context context, SeasonalConfigEntity entity, long cityId)
    {
        // Unknown JSON fields are ignored, so a config with extra properties still parses.
        final ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        File file = context.getFileStreamPath("seasonal_config_live.json");
        // The remote key is built from the lowercased app key and the city id; for example, city
        // 12 gives android/themes/<app key>/12/seasonal_config_live.json. The local file in the
        // app's private files directory has the same name.
        String filePath = String.format("%s/%s/%s/%s", "android/themes", AppConfig.getAppKey().toLowerCase(), cityId, file.getName());

        logger.info("downloadFile(). downloading theme config file. filePath = " + filePath);

        TransferObserver observer = transferUtility.a(filePath, file);
        observer.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED is acted on; other states reported here, such as IN_PROGRESS or
                // FAILED, are ignored in this method.
                if (state.equals(TransferState.COMPLETED))
                {
                    try
                    {
                        ThemeConfig config = mapper.readValue(new FileInputStream(file), ThemeConfig.class);
                        String version = entity != null ? entity.getVersion() : null;
                        // The config is skipped only when its version equals the stored one and
                        // the stored entity is ready. A null version, no stored entity or an
                        // unfinished earlier run leads to applying it, or to clearing everything
                        // if its date range has already ended.
                        boolean isReady = entity != null && entity.isReady();

                        // match version to new entry & make sure we were ready
                        if (config.getVersion() == null ||
                                !config.getVersion().equals(version) ||
                                !isReady)
                        {
                            //Make sure the downloaded config is not outdated
                            if (System.currentTimeMillis() > config.getExpirationDateRange().getEnd())
                            {
                                context.deleteFile("map_style.json");
                                SeasonalConfigRepository.getInstance().clear();

                                logger.info("downloadFile::onStateChanged(). downloaded file is outdated, deleting everything");
                            }
                            else
                            {
                                applyThemeConfig(context, config, cityId);
                            }
                        }
                    }
                    catch (IOException | NullPointerException ex)
                    {
                        // A missing or unreadable file, malformed JSON, or a null field such as
                        // the date range ends up here and is only logged; anything applied before
                        // the failure stays in place.
                        logger.error("downloadFile::onStateChanged(). Download config file failed", ex);
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                logger.error("downloadFile::onError(). Download config file failed", ex);
            }

        });
    }

    private void downloadMapConfig(final Context context, final String mapPath) {

        logger.info("downloadMapConfig(). Downloading map config file");

        final File file = context.getFileStreamPath("map_style.json");

        // Counted as started before the transfer begins, so onAllDownloadsFinished waits for it.
        startedDownloads.incrementAndGet();
        TransferObserver mapObserver = transferUtility.a(mapPath, file);
        mapObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state.equals(TransferState.COMPLETED))
                {
                    logger.info("downloadMapConfig::onError(). Download map config file success");
                    succeededDownloads.incrementAndGet();
                    onAllDownloadsFinished();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                logger.error("downloadMapConfig::onError(). Download map config file failed", ex);
                // A failed transfer still ends, so it counts toward finishing but not toward
                // success, and it leaves the entity not ready.
                onAllDownloadsFinished();
            }

        });

    }


    private void applyThemeConfig(final Context context, ThemeConfig config, long cityId) {

        // An empty map style path removes any older map style file instead of starting a transfer.
        if (!TextUtils.isEmpty(config.getMapStylePath()))
        {
            downloadMapConfig(context, config.getMapStylePath());
        }
        else
        {
            context.deleteFile("map_style.json");
        }

        // Stored right away with the new version, dates and city, before any image or map transfer
        // ends; its ready flag is set later by onAllDownloadsFinished.
        SeasonalConfigEntity configEntity = new SeasonalConfigEntity(
                config.getVersion(),
                config.getExpirationDateRange().getStart(),
                config.getExpirationDateRange().getEnd(),
                cityId);

        SeasonalConfigRepository.getInstance().insertOrUpdate(configEntity);

        // Update Markers
        for (SeasonalIcon markerType : SeasonalIcon.values())
        {
            // Each marker type takes the first image whose name equals the constant's name; a type
            // with no such image loses its stored icon and its NAME.png file.
            int index = config.getImages() != null ? indexOfImage(markerType.name(), config.getImages()) : -1;
            if (index > -1)
            {
                downloadImage(markerType.name(), config.getImages().get(index).getFilePath());
            }
            else
            {
                // no image for this marker in the config. delete
                SeasonalConfigRepository.getInstance().deleteCustomIcon(markerType.name());
                context.deleteFile(markerType.name() + ".png");
            }
        }

        // Update Colors
        for (CreditCardData colorType : CreditCardData.values())
        {
            // Colors are matched the same way against the CreditCardData constant names; matched
            // colors are saved under their config name, and unmatched ones are deleted.
            int index = config.getColors() != null ? indexOfColor(colorType.name(), config.getColors()) : -1;
            if (index > -1)
            {
                ThemeConfig.ThemeColor color = config.getColors().get(index);
                SeasonalConfigRepository.getInstance().insertOrUpdate(
                        new CustomColorEntity(
                                color.getName(),
                                color.getValue()));
            }
            else
            {
                // no value for this color in the config. delete
                SeasonalConfigRepository.getInstance().deleteCustomColor(colorType.name());
            }
        }

        // With nothing to fetch, finishing is triggered here, so the entity is still marked ready.
        if (startedDownloads.get() == 0)
        {
            onAllDownloadsFinished();
        }
    }

    /**
     * Returns the index of the first color whose name equals type, or -1 if there is none; a color
     * with a null name makes equals throw NullPointerException.
     */
    private int indexOfColor(String type, List<ThemeConfig.ThemeColor> colors) {
        int returnIndex = -1;

        for (int i = 0; i < colors.size(); i++)
        {
            if (colors.get(i).getName().equals(type))
            {
                returnIndex = i;
                break;
            }
        }

        return returnIndex;
    }

    /**
     * Same first-match search, over image names.
     */
    private int indexOfImage(String image, List<ThemeConfig.ThemeImage> images) {
        int returnIndex = -1;

        for (int i = 0; i < images.size(); i++)
        {
            if (images.get(i).getImageName().equals(image))
            {
                returnIndex = i;
                break;
            }
        }

        return returnIndex;
    }

    private void downloadImage(final String markerName, String filePath)
    {
        startedDownloads.incrementAndGet();

        // Saved as the marker name plus .png in the app's files directory; the icon entity records
        // that file name only after the transfer completes.
        final String file = markerName + ".png";

        logger.info("downloadImage(). name:" + markerName);

        final File savedFile = ViaRiderApplication.getInstance().getFileStreamPath(file);

        TransferObserver observer = transferUtility.a(filePath, savedFile);
        observer.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (TransferState.COMPLETED.equals(state))
                {
                    logger.info("downloadImage::onStateChanged(). Download image success " + markerName);
                    succeededDownloads.incrementAndGet();
                    SeasonalConfigRepository.getInstance().insertOrUpdate(new CustomIconEntity(markerName, file));
                    onAllDownloadsFinished();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                logger.error("downloadImage::onError(). Download image failed " + markerName,ex);
                onAllDownloadsFinished();
            }

        });
    }

    /**
     * Called once for each ended transfer, and once directly when none were started. After at
     * least one start, each call bumps finishedDownloads, and only the call that makes it equal
     * startedDownloads goes on. For example, with 3 started, 2 completed and 1 failed, the third
     * call marks the entity not ready because only 2 of 3 succeeded.
     */
    private void onAllDownloadsFinished() {

       // the config is ready only once every started download has finished successfully
       if(startedDownloads.get() == 0 ||
              finishedDownloads.incrementAndGet() == startedDownloads.get())
       {
              SeasonalConfigEntity entity = SeasonalConfigRepository.getInstance().getSeasonalConfig();

              if (entity != null)
              {
                     boolean status = startedDownloads.get() == 0 || succeededDownloads.get() == startedDownloads.get();
                     entity.setReady(status);

                     SeasonalConfigRepository.getInstance().insertOrUpdate(entity);
              }

              if (AppPreferences.getInstance(ViaRiderApplication.getInstance()).shouldShowThemeToast())
              {
                     Toast.makeText(ViaRiderApplication.getInstance(), "Theme config downloaded", Toast.LENGTH_LONG).show();
              }
       }
    }
}
