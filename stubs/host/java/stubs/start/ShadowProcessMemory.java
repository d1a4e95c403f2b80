/*
 * Stand-in for the system's answer to ActivityManager.getProcessMemoryInfo, which Robolectric's
 * host gives as null: a Robolectric shadow (listed in robolectric.properties; Robolectric's own
 * ShadowActivityManager does the rest) that answers one Debug.MemoryInfo per pid, filled in kB from
 * what the JVM tells of its own memory: the heap in use as the Dalvik heap, the memory in use
 * outside it as native, its direct and mapped buffers as other.
 */
package stubs.start;

import android.app.ActivityManager;
import android.os.Debug;

import java.lang.management.BufferPoolMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(final int[] pids) {
        final MemoryMXBean memory = ManagementFactory.getMemoryMXBean();
        long buffers = 0;
        for (final BufferPoolMXBean pool : ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class)) {
            buffers += pool.getMemoryUsed();
        }
        final Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].dalvikPss = (int) (memory.getHeapMemoryUsage().getUsed() / 1024);
            infos[i].nativePss = (int) (memory.getNonHeapMemoryUsage().getUsed() / 1024);
            infos[i].otherPss = (int) (buffers / 1024);
        }
        return infos;
    }
}
