package via.rider.util.leanplum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import via.rider.AlphaValues;
import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.LeanplumVariablesLoadedEvent;
import via.rider.repository.ABTestingRepository;
import via.rider.testing.Singletons;

/**
 * The start-up action that loads the A/B variables: once every variable is in, the app hears it
 * on its event bus.
 */
@RunWith(RobolectricTestRunner.class)
public class LeanplumVariablesWorkerTest {

    private final List<LeanplumVariablesLoadedEvent> received = new ArrayList<>();

    @Subscribe
    public void onLoaded(LeanplumVariablesLoadedEvent event) {
        received.add(event);
    }

    @After
    public void unregister() {
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
    }

    @Test
    public void loadingAllVariablesIsPostedOnTheBusWithTheDefaultsStored() throws Exception {
        // an earlier test's launcher has loaded them already, into its own application
        Singletons.forgetStartupStores();
        ViaRiderApplication app = ViaRiderApplication.getInstance();
        app.getEventBus().register(this);

        LeanplumVariablesWorker worker = LeanplumVariablesWorker.getInstance();
        worker.startLoading();

        assertEquals(1, received.size());
        assertTrue(worker.isFinished());
        assertEquals(AlphaValues.BATTERY_EFFICIENT_MODE_THRESHOLD,
                new ABTestingRepository(app).getABIntegerVariable("battery_efficient_mode_threshold", -1));
    }
}
