package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.hal.VectorList;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Read-only view that converts each source element on every access; nothing is cached, so repeated
 * reads convert again.
 */
class MappedCollection<FROM, TO> implements Collection2<TO>
{
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Returns a converted snapshot instead of another view sharing the same source.
        return copy();
    }

    public MappedCollection(Collection2<FROM> source, Converter<FROM, TO> converter)
    {
        _source = source;
        _converter = converter;
    }

    @Override
    public int length()
    {
        return _source.length();
    }

    @Override
    public TO at(int index)
    {
        // Each call converts afresh, so a converter that builds new objects gives a distinct
        // result every time.
        return _converter.convert(_source.at(index));
    }

    /**
     * Return an enumeration that converts the source elements as they are read.
     *
     * @return an enumeration of the converted elements.
     */
    @Override
    public Enumeration<TO> elements()
    {
        return new MappedEnumeration(_source.elements(), _converter);
    }

    /**
     * Copy this collection into a new vector of converted elements.
     *
     * @return a new collection holding the converted elements.
     */
    @Override
    public Collection2<TO> copy()
    {
        VectorList<TO> result;
        int i, size = _source.length();
        // Pre-sized to the source length, so one element is added per source element with no
        // growth.
        result = new VectorList<TO>(size);
        for (i = 0; i < size; ++i)
        {
            result.addElement(_converter.convert(_source.at(i)));
        }
        return result;
    }

    @Override
    public Iterator<TO> iterator()
    {
        return new MappedIterator(_source.iterator(), _converter);
    }

    private class MappedIterator implements Iterator<TO>
    {
        public MappedIterator(Iterator<FROM> iterator, Converter<FROM, TO> converter)
        {
            _iterator = iterator;
            _converter = converter;
        }

        @Override
        public boolean hasNext()
        {
            return _iterator.hasNext();
        }

        @Override
        public TO next()
        {
            return _converter.convert(_iterator.next());
        }

        /**
         * Removal is ignored, so the source is never changed through this iterator.
         */
        @Override
        public void remove()
        {
        }

        private Iterator<FROM> _iterator;
        private Converter<FROM, TO> _converter;
    }

    private class MappedEnumeration implements Enumeration<TO>
    {
        public MappedEnumeration(Enumeration<FROM> enumeration, Converter<FROM, TO> converter)
        {
            _enumeration = enumeration;
            _converter = converter;
        }

        @Override
        public boolean hasMoreElements()
        {
            return _enumeration.hasMoreElements();
        }

        @Override
        public TO nextElement()
        {
            return _converter.convert(_enumeration.nextElement());
        }

        private Enumeration<FROM> _enumeration;
        private Converter<FROM, TO> _converter;
    }

    private Converter<FROM, TO> _converter;
    private Collection2<FROM> _source;
}
