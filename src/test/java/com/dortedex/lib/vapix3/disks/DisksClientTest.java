/*
 * Sets the SD disk's required file system, lists disks to see it, then resets it. It then reads
 * capabilities, mounts the disk and looks up the mount job. Finally it expects both calls on an
 * unknown disk to fail.
 */
package com.dortedex.lib.vapix3.disks;

import static com.dortedex.lib.vapix3.CameraStandIn.CT;
import static com.dortedex.lib.vapix3.CameraStandIn.await;
import static com.dortedex.lib.vapix3.CameraStandIn.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DisksClientTest {

    @Test
    public void setsRequiredFileSystemListsItMountsAndRejectsUnknownDisk() throws Exception {
        DisksClient client = new DisksClient();
        await(client.setDiskRequiredFileSystemAsync("SD_DISK", VapixDiskFileSystem.VFAT, device(), CT));
        // Takes the first disk the list yields and expects it to be SD_DISK.
        VapixDisk disk = await(client.listDisksAsync(device(), CT)).iterator().next();
        assertEquals("SD_DISK", disk.getId());
        assertEquals("vfat", disk.getRequiredFileSystem());
        // Resets the requirement to NONE so a later run starts from no requirement.
        await(client.setDiskRequiredFileSystemAsync("SD_DISK", VapixDiskFileSystem.NONE, device(), CT));

        VapixDiskCapabilities capabilities = await(client.getDiskCapabilitiesAsync("SD_DISK", device(), CT));
        // List equality is order-sensitive, so the capabilities must list EXT4 before VFAT.
        assertEquals(List.of(VapixDiskFileSystem.EXT4, VapixDiskFileSystem.VFAT), capabilities.getFileSystems().stream()
                .map(VapixFileSystemCapabilities::getFileSystem).collect(Collectors.toList()));

        VapixJob mount = await(client.mountDiskAsync("SD_DISK", device(), CT));
        assertEquals(VapixJob.Result.OK, mount.getResult());
        // The job id from the mount leads back to the job record, whose action must be mount.
        assertEquals("mount", await(client.getDiskJobAsync(device(), "SD_DISK", mount.getJobId(), CT)).getAction());

        // USB_DISK is not a disk the server knows, so both the setting and the mount must fail
        // with InvalidRequestVapixException.
        assertThrows(InvalidRequestVapixException.class,
                () -> await(client.setDiskRequiredFileSystemAsync("USB_DISK", VapixDiskFileSystem.EXT4, device(), CT)));
        assertThrows(InvalidRequestVapixException.class, () -> await(client.mountDiskAsync("USB_DISK", device(), CT)));
    }
}
