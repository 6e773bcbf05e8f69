package eco.changwon.ulibrary;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import eco.changwon.ulibrary.api.LibraryResponseParser;
import eco.changwon.ulibrary.model.RecordBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/** A request the web service (its stand-in) can't answer, read through the app's parsers. */
@RunWith(RobolectricTestRunner.class)
public class LaunchServicesTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.ensureStarted();
        StandIn.reset();
    }

    @Test
    public void aServiceTheServerCannotAnswerReportsFailure() {
        RecordBean list = LibraryResponseParser.parseLibraryList(
                RuntimeEnvironment.getApplication().getString(R.string.url_changwon_web) + "serviceName=MB_00_00_00_SERVICE");
        assertFalse(list.isChecked());
        assertNull(list.getPayload());
    }
}
