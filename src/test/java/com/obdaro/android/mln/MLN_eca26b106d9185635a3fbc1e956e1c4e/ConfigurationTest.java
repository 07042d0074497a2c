/*
 * Checks how the app's Configuration is assembled and used. The running app's configuration must
 * hold handlers of exactly three classes and a DefaultPublisher. Loading a publisher by a class
 * name that cannot be found leaves the current publisher in place. DefaultPublisher must map a
 * URI's path segments to a fragment class.
 */
package com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.PageviewHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.managers.VervePageViewHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.VerveApplication;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.googleanalytics.GoogleAnalyticsPageViewHandler;
import com.obdaro.android.mln.MLN_eca26b106d9185635a3fbc1e956e1c4e.v2.googleanalytics.VerveGoogleAnalyticsPageViewHandler;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The handlers and publisher that config.properties names, as the app loads them. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    @Test
    public void appLoadsTheNamedPageviewHandlersAndTheDefaultPublisher() {
        // Taken from the app singleton, so this checks what the app loaded at start, not a fresh
        // Configuration.
        Configuration configuration = VerveApplication.getInstance().getConfiguration();
        // Comparing sets of classes ignores handler order, and would not notice two handlers of
        // one class.
        Set<Class<?>> classes = new HashSet<>();
        for (PageviewHandler handler : configuration.getPageviewHandlers()) {
            classes.add(handler.getClass());
        }
        assertEquals(Set.of(VervePageViewHandler.class, GoogleAnalyticsPageViewHandler.class,
                VerveGoogleAnalyticsPageViewHandler.class), classes);
        // instanceof also passes for subclasses of DefaultPublisher.
        assertTrue(configuration.getPublisher() instanceof DefaultPublisher);
    }

    @Test
    public void unknownPublisherKeepsTheCurrentOne() {
        Configuration configuration = new Configuration();
        // A known class is loaded first, so there is a current publisher to compare against.
        configuration.loadPublisher(DefaultPublisher.class.getName());
        Publisher publisher = configuration.getPublisher();
        configuration.loadPublisher("no.such.Publisher");
        // Reference equality: the very same object must stay, not merely an equal one.
        assertTrue(publisher == configuration.getPublisher());
    }

    @Test
    public void defaultPublisherFindsTheFragmentByItsPathSegments() {
        DefaultPublisher publisher = new DefaultPublisher();
        // The empty segment from the double slash and the query are both passed over, so
        // "/test//page" still finds TestPageFragment.
        assertTrue(publisher.getFragmentFor(Uri.parse("wlappurl://any/test//page?x=1")) instanceof TestPageFragment);
        // A path with no matching class gives null, not an exception.
        assertNull(publisher.getFragmentFor(Uri.parse("wlappurl://any/no/such")));
    }
}
