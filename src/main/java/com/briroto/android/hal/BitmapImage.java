/*
 * Holds one decoded Android Bitmap and converts it to and from compressed bytes. The bitmap is
 * either passed in directly or read from a file path or content URI with a power-of-two
 * downsample. configure, setRange and setVolume store settings that isPlaying later applies: it
 * optionally scales the bitmap, then rotates it and encodes it as JPEG or PNG into _buffer, which
 * getBuffer and getPosition expose. In the other direction, write stores a byte array and
 * setLooping decodes it back into the bitmap. The settings, _bitmap and _buffer are the state that
 * every call shares.
 */
package com.briroto.android.hal;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.briroto.android.request.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * @hide
 */
class BitmapImage implements AudioPlayer, com.briroto.android.ui.ImageSink {
    //==============================================================================================
    // STATIC METHODS
    //==============================================================================================
    public static com.briroto.android.core.ContactInfo load(String path, int rotation) {
        // The new instance is returned only when decoding produced a bitmap, so callers get null
        // for an empty path, an unreadable source or data that does not decode.
        BitmapImage ret = new BitmapImage(path, rotation);
        return ret._bitmap != null ? ret : null;
    }

    //==============================================================================================
    // ImageSink IMPLEMENTATION
    //==============================================================================================
    @Override
    public BitmapDrawable getDrawable() {
        // The static shared context must already be set, which the PlatformContext constructor
        // does; the drawable wraps the held bitmap even when it is null.
        Resources res = PlatformContext.getSharedContext().getResources();
        return new BitmapDrawable(res, _bitmap);
    }

    @Override
    public void configure(boolean crop, int resize, int width, int height)
    {
        // The values are only stored here and take effect on the next isPlaying call; _crop also
        // decides whether setLooping downsamples when it decodes.
        _crop = crop;
        _resize = resize;
        _width = width;
        _height = height;
    }

    @Override
    public void setRange(int format, int quality) {
        // In compressBitmap, format 0 means JPEG and 1 means PNG, and any other value makes
        // encoding yield null bytes; quality goes straight to Bitmap.compress.
        _format = format;
        _quality = quality;
    }

    @Override
    public void setVolume(int volume) {
        // The value becomes the rotation in degrees applied at encode time; the URI loader can
        // also overwrite it with the MediaStore orientation.
        _rotate = volume;
    }

    @Override
    public void write(byte[] buf, int len, boolean last) {
        // The array reference itself is kept and len and last are ignored, so setLooping later
        // decodes the whole array.
        _buffer = buf;
    }

    @Override
    public void play()
    {
        // Clearing the buffer is also done before each encode and after a decode when the loop
        // argument is true.
        _buffer = null;
    }

    @Override
    public byte[] getBuffer()
    {
        return _buffer;
    }

    @Override
    public int getPosition()
    {
        // Zero when no bytes are held; otherwise the full length of the held array.
        return (_buffer != null) ? _buffer.length : 0;
    }

    //==============================================================================================
    // AudioPlayer IMPLEMENTATION
    //==============================================================================================
    @Override
    public boolean isPlaying() {
        // False comes back only when there is no bitmap or encoding throws. With an unsupported
        // format, or with crop on and a non-positive width or height, the result is still true but
        // the buffer is null.
        boolean playing = true;
        if (null == _bitmap) {
            playing = false;
        } else {
            // Reset buffer
            play();

            // Setup byte[]
            try {
                // With _crop set, scaleBitmap first resizes the bitmap using _resize as the mode;
                // otherwise the bitmap keeps its size and is only rotated and compressed.
                if (_crop) {
                    _buffer = transform(_bitmap, _width, _height, _resize, _rotate, _format, _quality);
                } else {
                    _buffer = compressBitmap(_bitmap, _format, _rotate, _quality);
                }
            } catch (Throwable t) {
                Logger2.logException(t, false);
                playing = false;
            }
        }
        return playing;
    }

    @Override
    public boolean setLooping(boolean loop)
    {
        boolean playing = false;
        // When no bytes are held, the current bitmap is left unchanged and false is returned.
        if (null != _buffer)
        {
            // The held bytes replace the current bitmap even when decoding fails and yields null;
            // downsampling happens only when _crop is set.
            _bitmap = decodeBytes(_buffer, _crop);
            // A true argument drops the byte buffer once it has been decoded.
            if (loop)
            {
                play();
            }
            playing = (null != _bitmap);
        }
        return playing;
    }

    //==============================================================================================
    // PRIVATE METHODS
    //==============================================================================================
    public BitmapImage(Bitmap bmp)
    {
        _bitmap = bmp;
    }

    public BitmapImage(BitmapDrawable drawable)
    {
        _bitmap = drawable.getBitmap();
    }

    /**
     * The rotation is stored before loading because a content URI backed by a MediaStore file
     * overwrites it with that file's orientation.
     */
    public BitmapImage(String path, int rotate)
    {
        _rotate = rotate;
        _source = path;
        _bitmap = loadBitmap(path, true);
    }

    private Bitmap loadBitmap(String path, boolean optimize)
    {
        Bitmap bmp = null;
        if (!StringUtil.isEmpty(path))
        {
            // Any string containing "://" is read as a URI through the ContentResolver, and
            // anything else as a file path; an empty or null path gives null.
            if (path.contains("://"))
            {
                bmp = loadFromUri(path, optimize);
            }
            else
            {
                bmp = loadFromFile(path, optimize);
            }
        }
        return bmp;
    }

    private Bitmap loadFromUri(String uriString, boolean optimize)
    {
        Bitmap bmp = null;
        try
        {
            // Parse string to uri form
            Uri uri = Uri.parse(uriString);
            if (uri != null)
            {
                // At this point, we need context and content resolver
                ContentResolver resolver;
                // Passing null leaves the shared context unchanged and just returns it; without
                // one the method gives up and returns null.
                Context context = PlatformContext.setSharedContext(null);
                if (null != context)
                {
                    resolver = context.getContentResolver();
                }
                else
                {
                    return bmp;
                }

                // Datum for scaling properly later on
                String path = null;
                int rotation = 0;

                // Query for image
                Cursor c = null;
                try
                {
                    c = MediaStore.Images.Media.query(resolver, uri, null);
                    if (c != null && c.moveToFirst())
                    {
                        // Grab raw path
                        int index = c.getColumnIndex(MediaStore.Images.Media.DATA);
                        // The DATA column is used only when it names a file that can be read
                        // directly; otherwise path stays null and the stream branch below is
                        // taken.
                        if (index >= 0)
                        {
                            String candidate = c.getString(index);
                            if (!StringUtil.isEmpty(candidate) && new File(candidate).canRead())
                            {
                                path = candidate;
                            }
                        }

                        // Grab rotation
                        index = c.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                        // When the orientation column is absent, rotation stays 0.
                        if (index >= 0)
                        {
                            rotation = c.getInt(index);
                        }
                    }
                }
                catch (Throwable t)
                {
                    // Query failures are logged, and because path is still null the code falls
                    // through to decoding the stream.
                    Logger2.logException(t, false);
                }
                finally
                {
                    if (null != c)
                    {
                        c.close();
                    }
                }

                // Decode if we have a valid path
                if (!StringUtil.isEmpty(path))
                {
                    // The MediaStore orientation replaces whatever rotation the constructor stored
                    // and is applied later at encode time.
                    _rotate = rotation;
                    bmp = loadFromFile(path, true);
                }
                else
                {
                    // Initial decode
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the image bounds. The stream is then closed and
                    // reopened because that pass has consumed it.
                    options.inJustDecodeBounds = true;
                    InputStream stream;
                    stream = resolver.openInputStream(uri);
                    BitmapFactory.decodeStream(stream, null, options);
                    stream.close();

                    // Compute sample size
                    computeSampleSize(options);

                    // Decode for real
                    stream = resolver.openInputStream(uri);
                    // The second pass decodes the pixels with the sample size computed from those
                    // bounds.
                    bmp = BitmapFactory.decodeStream(stream, null, options);
                    stream.close();
                }
            }
        }
        catch (Throwable t)
        {
            Logger2.logException(t, false);
        }
        return bmp;
    }

    private static Bitmap loadFromFile(String path, boolean optimize)
    {
        Bitmap bmp = null;
        try
        {
            // Compute proper options
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With optimize set, a bounds-only pass fills outWidth and outHeight so
            // computeSampleSize can choose the downsample; without it the file decodes at full
            // size.
            if (optimize)
            {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                computeSampleSize(options);
            }

            // Decode for real
            bmp = BitmapFactory.decodeFile(path, options);
        }
        catch (Throwable t)
        {
            Logger2.logException(t, false);
        }
        return bmp;
    }

    private static Bitmap decodeBytes(byte[] bytes, boolean optimize)
    {
        Bitmap bmp = null;
        try
        {
            // Compute proper options
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This uses the same two-pass scheme as loadFromFile, applied to the whole byte array.
            if (optimize)
            {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                computeSampleSize(options);
            }

            // Decode for real
            bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }
        catch (Throwable t)
        {
            Logger2.logException(t, false);
        }
        return bmp;
    }

    private static void computeSampleSize(BitmapFactory.Options options)
    {
        // largeEnough counts how many 320-pixel steps fit in the shorter side, and the loop keeps
        // only its highest set bit, starting from 2^30. For a 3000x2000 image, 2000/320 = 6.25
        // floors to 6 (binary 110), giving an inSampleSize of 4 and a decode of about 750x500. A
        // shorter side under 640 gives 0 or 1, and so a sample size of 1.
        int largeEnough = (int) Math.floor(Math.min(options.outWidth, options.outHeight) / 320.0);
        int scale = 1073741824;
        while((scale > 1) && ((largeEnough & scale) == 0))
        {
            scale = scale >>> 1;
        }

        // Turning inJustDecodeBounds off lets the same options object drive the real decode, and
        // the bounds fields are cleared once they have been used.
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        options.outWidth = 0;
        options.outHeight = 0;

        // Mark as purgeable where the field exists
        try
        {
            // The field is looked up by reflection so the code still runs where it no longer
            // exists; any failure is ignored.
            Field field = BitmapFactory.Options.class.getField("inPurgeable");
            field.set(options, true);
        }
        catch (Throwable ignored) { }
    }

    private static byte[] transform(Bitmap bmp, int width, int height, int resize, int rotate, int format, int quality)
    {
        // Scaling happens before compressBitmap rotates, so width and height refer to the image
        // before rotation.
        Bitmap img = scaleBitmap(bmp, width, height, resize);
        return compressBitmap(img, format, rotate, quality);
    }

    private static Bitmap scaleBitmap(Bitmap bmp, int width, int height, int mode)
    {
        Bitmap ret = null;
        // A null bitmap or a non-positive target size yields null, which compressBitmap turns into
        // null bytes.
        if (null != bmp && (width > 0) && (height > 0))
        {
            ret = bmp;

            // Compute initial size
            int origWidth = bmp.getWidth();
            int origHeight = bmp.getHeight();
            int targetWidth;
            int targetHeight;

            // If stretching, scale to the requested size
            // If same size, no need to do any work
            if ((0 == mode) || ((origWidth == width) && (origHeight == height)))
            {
                // Mode 0 stretches to exactly width x height and ignores the aspect ratio.
                targetWidth = width;
                targetHeight = height;
            }
            else
            {
                // Compute target width and height
                if ((1 == mode) && (origWidth <= width) && (origHeight <= height))
                {
                    // In mode 1, an image that already fits inside the box keeps its own size.
                    targetWidth = origWidth;
                    targetHeight = origHeight;
                }
                else if ((3 == mode) && ((origWidth <= width) || (origHeight <= height)))
                {
                    // In mode 3, the image is left alone when either side is already within the
                    // box.
                    targetWidth = origWidth;
                    targetHeight = origHeight;
                }
                else
                {
                    if ((1 == mode) || (2 == mode))
                    {
                        // Modes 1 and 2 fit the image inside the box, so the smaller ratio wins:
                        // for 800x600 into 400x400, hr is 0.5 and vr about 0.667, giving 400x300.
                        double hr = width / (double)origWidth;
                        double vr = height / (double)origHeight;
                        if (hr <= vr)
                        {
                            targetWidth = width;
                            targetHeight = (int)(hr * origHeight);
                        }
                        else
                        {
                            targetWidth = (int)(vr * origWidth);
                            targetHeight = height;
                        }
                    }
                    else if ((3 == mode) || (4 == mode))
                    {
                        // Modes 3 and 4 cover the box, so the larger ratio wins: the same 800x600
                        // into 400x400 becomes 533x400, overflowing the width.
                        double hr = width / (double)origWidth;
                        double vr = height / (double)origHeight;
                        if (hr >= vr)
                        {
                            targetWidth = width;
                            targetHeight = (int)(hr * origHeight);
                        }
                        else
                        {
                            targetWidth = (int)(vr * origWidth);
                            targetHeight = height;
                        }
                    }
                    else
                    {
                        // Unsupported scaling mode
                        return null;
                    }
                }
            }

            // Scale if necessary
            if ((origWidth != targetWidth) || (origHeight != targetHeight))
            {
                // A new bitmap is created only when the size changes; otherwise the input itself
                // is returned.
                ret = Bitmap.createScaledBitmap(bmp, targetWidth, targetHeight, true);
            }
        }
        return ret;
    }

    private static Bitmap rotateBitmap(Bitmap bmp, int degrees)
    {
        Bitmap ret = bmp;
        // Zero degrees returns the same bitmap. Any other angle builds a filtered, rotated copy,
        // and at 90 or 270 degrees its width and height are swapped.
        if (degrees != 0)
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            ret = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
        }
        return ret;
    }

    private static byte[] compressBitmap(Bitmap bmp, int format, int degrees, int quality)
    {
        byte[] data = null;
        if (bmp != null)
        {
            // Do rotate if necessary
            bmp = rotateBitmap(bmp, degrees);

            // Compress it
            Bitmap.CompressFormat fmt;
            if (0 == format)
            {
                fmt = Bitmap.CompressFormat.JPEG;
            }
            else if (1 == format)
            {
                fmt = Bitmap.CompressFormat.PNG;
            }
            else
            {
                // An unsupported format returns null before any compression.
                return data;
            }

            // Convert bitmap to a byte array of specified format
            try
            {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The stream collects the compressed bytes; an exception is logged and leaves data
                // null.
                bmp.compress(fmt, quality, stream);
                data = stream.toByteArray();
                stream.close();
            }
            catch (Throwable t)
            {
                Logger2.logException(t, false);
            }
        }
        return data;
    }

    //==============================================================================================
    // PRIVATE DATA
    //==============================================================================================
        private Bitmap _bitmap = null;
        /**
         * Holds either the last encoded output or the bytes passed to write.
         */
        private byte[] _buffer = null;
        private boolean _crop = false;
        private int _resize = 0;
        private int _width = 0;
        private int _height = 0;
        private int _format = 0;
        /**
         * The default is 100, the top of the quality range that compress accepts.
         */
        private int _quality = 100;
        private int _rotate = 0;

    @Override
    public String getSource()
    {
        // Null for instances built from a Bitmap or drawable; otherwise the path or URI string
        // given to the constructor.
        return _source;
    }

    @Override
    public boolean isLocal()
    {
        // The same test loadBitmap makes: strings holding "://" are content URIs.
        return !StringUtil.isEmpty(_source) && !_source.contains("://");
    }

    @Override
    public int getFormat()
    {
        return _format;
    }

    private String _source = null;
}
