/*
 * Wraps a byte array as a Glide Resource whose size is the array length; recycling does nothing
 * and get returns the stored array itself.
 */
package data.resource;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public class ByteArrayResource implements Resource<byte[]> {
    private final byte[] data;

    public ByteArrayResource(byte[] data) {
        // A null array is rejected here, so getSize and get never see null.
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public void recycle() {
        // Nothing to recycle.
    }

    @Override
    public int getSize() {
        return data.length;
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return data;
    }
}
