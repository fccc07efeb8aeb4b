/*
 * Checks that Robolectric runs IouApp as the application and that its database is open, holding no
 * active debts.
 */
package alrolor.iou.core;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IouAppTest {

    @Test
    public void hostStartsIouAppWithAnOpenDatabase() {
        assertTrue(LoaderHarness.context() instanceof IouApp);
        assertTrue(IouApp.getDBAdapter().readItemsForPersons(1).isEmpty());
    }
}
