/*
 * Types a shout-out on the Add tab at a fixed device location. Checks that the submit button
 * enables only from 5 characters. Then checks that one shout_out record, with the message and the
 * device's coordinates, goes out on the next poll.
 */
package nz.co.zenteto.shoutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.app_component.userinputs.addcontent.ContributingUser;
import nz.co.zenteto.host.AppHost;

/** Job 16: a shout-out of at least 5 characters goes to the backend with where the device is. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingJobScheduler.class)
public class AddShoutoutFragmentTest {

    @Test
    public void shoutOutOfFiveCharactersIsSentWithTheDeviceLocation() throws Exception {
        try (ContributingUser user = new ContributingUser()) {
            user.deviceIsAt(-43.5321, 172.6362);
            user.startFromAddTab(ResourceIds.btShout);
            user.type(ResourceIds.etComment, "Hey!");
            // "Hey!" has 4 characters, one short of the minimum.
            assertFalse(user.host.current().findViewById(ResourceIds.btSubmit).isEnabled());
            // The trailing space makes 5 characters, so the length is counted without trimming.
            user.type(ResourceIds.etComment, "Hey! ");
            assertTrue(user.host.current().findViewById(ResourceIds.btSubmit).isEnabled());
            user.type(ResourceIds.etComment, "Road to Arthur's Pass is open again");
            user.host.click(ResourceIds.btSubmit);
            // The restart button shows once the shout-out is submitted; describe() puts the screen
            // contents into the failure message.
            assertTrue(user.host.describe(), user.isShown(ResourceIds.btRestart));

            List<Map<String, Object>> sent = user.pollAndReceive("shout_out");
            assertEquals(1, sent.size());
            assertEquals("Road to Arthur's Pass is open again", sent.get(0).get("message"));
            // The coordinates must match those set by deviceIsAt within 1e-6 degrees.
            assertEquals(-43.5321, ((Number) sent.get(0).get("latitude")).doubleValue(), 1e-6);
            assertEquals(172.6362, ((Number) sent.get(0).get("longitude")).doubleValue(), 1e-6);
        }
    }
}
