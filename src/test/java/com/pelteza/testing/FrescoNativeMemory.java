/*
 * Backs each allocation with a byte array in a sorted map, keyed by an address taken from a
 * growing counter. Reads, writes and copies map any address to the block that starts at or below
 * it, and index that block by the difference. All methods synchronize on the class.
 */
package com.pelteza.testing;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

/**
 * The host's stand-in for Fresco's native memory (libimagepipeline.so, which Robolectric cannot
 * load): NativeMemoryChunk's native calls on Java arrays, so that the image pipeline can fetch
 * and cache images under Robolectric. Registered in robolectric.properties.
 */
@Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk", isInAndroidSdk = false)
public class FrescoNativeMemory {

    private static final TreeMap<Long, byte[]> BLOCKS = new TreeMap<>();
    /**
     * Only grows, so a freed address is never handed out again.
     */
    private static long next = 0x10000;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = next;
        // Skips 64 addresses after each block: allocating 100 at 65536 moves next to 65700.
        next += size + 64;
        BLOCKS.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        BLOCKS.remove(address);
    }

    @Implementation
    protected static synchronized void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        // Takes the greatest start not above the address: 65546 gives the block at 65536, offset
        // 10.
        Map.Entry<Long, byte[]> block = BLOCKS.floorEntry(address);
        System.arraycopy(block.getValue(), (int) (address - block.getKey()), array, offset, count);
    }

    @Implementation
    protected static synchronized void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> block = BLOCKS.floorEntry(address);
        System.arraycopy(array, offset, block.getValue(), (int) (address - block.getKey()), count);
    }

    @Implementation
    protected static synchronized void nativeMemcpy(long to, long from, int count) {
        // Reads the whole source before writing the target; the nested calls re-enter the same
        // class lock.
        byte[] bytes = new byte[count];
        nativeCopyToByteArray(from, bytes, 0, count);
        nativeCopyFromByteArray(to, bytes, 0, count);
    }

    @Implementation
    protected static synchronized byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> block = BLOCKS.floorEntry(address);
        return block.getValue()[(int) (address - block.getKey())];
    }
}
