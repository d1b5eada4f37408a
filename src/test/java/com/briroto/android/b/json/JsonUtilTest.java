package com.briroto.android.b.json;

import com.briroto.android.core.JsonSerializer;
import com.briroto.android.core.Node;
import com.briroto.android.request.Variant;
import org.junit.Assert;
import org.junit.Test;

public class JsonUtilTest
{
    @Test
    public void documentParsesIntoVariantsAndWritesBack()
    {
        String json = "{\"a\":[1,2.5,\"x\\\"y\",true,null,{\"b\":{}}]}";
        Node root = JsonUtil.parse(json);
        Assert.assertTrue(root instanceof Variant);
        Node list = root.get("a");
        Assert.assertEquals(1, list.getKind());
        Assert.assertEquals(6, list.size());
        Assert.assertEquals(1L, list.get(0).getLong());
        Assert.assertEquals(2.5, list.get(1).getDouble(), 0.0);
        Assert.assertEquals("x\"y", list.getString(2));
        Assert.assertTrue(list.get(3).getBoolean());
        Assert.assertEquals(64, list.get(4).getKind());
        Assert.assertEquals(0, list.get(5).get("b").size());
        Assert.assertEquals(json, JsonSerializer.toJson(root));
    }

    @Test
    public void objectMembersAfterNestedContainersKeepTheirKeys()
    {
        Node root = JsonUtil.parse("{\"o\":{\"k\":[3]},\"s\":\"t\",\"n\":-4}");
        Assert.assertEquals(3L, root.get("o").get("k").get(0).getLong());
        Assert.assertEquals("t", root.getString("s"));
        Assert.assertEquals(-4L, root.getLong("n"));
        Assert.assertEquals(root, JsonUtil.parse(JsonSerializer.toJson(root)));
    }

    @Test
    public void syntaxErrorIsReportedToTheHandler()
    {
        StringBuilder error = new StringBuilder();
        JsonParser parser = new JsonParser();
        parser.push(new DefaultJsonHandler()
        {
            @Override
            public boolean onString(String value)
            {
                error.append(value);
                return true;
            }
        });
        Assert.assertFalse(parser.onKeyName("{\"a\": }"));
        Assert.assertTrue(error.toString().startsWith("Syntax error"));
    }

    @Test
    public void aStringNodeReadAsANumberStillReadsAsItsText()
    {
        StringBuilder read = new StringBuilder();
        JsonParser parser = new JsonParser();
        parser.push(new DefaultJsonHandler()
        {
            @Override
            public boolean onValue(int rootId, JsonStringReader reader)
            {
                read.append(reader.getLongValue()).append(' ').append(reader.readString(false));
                return true;
            }
        });
        Assert.assertTrue(parser.onKeyName("{\"n\":\"42\"}"));
        Assert.assertEquals("42 42", read.toString());
    }

    @Test
    public void aStringNodeReadAsTextThenAsANumberGivesItsOwnNumber()
    {
        StringBuilder read = new StringBuilder();
        JsonParser parser = new JsonParser();
        parser.push(new DefaultJsonHandler()
        {
            @Override
            public boolean onValue(int rootId, JsonStringReader reader)
            {
                read.append(reader.readString(false)).append(' ').append(reader.getDoubleValue()).append(' ').append(reader.getLongValue()).append(' ');
                return true;
            }
        });
        Assert.assertTrue(parser.onKeyName("{\"a\":5,\"n\":\"42\"}"));
        Assert.assertEquals("null 5.0 5 42 NaN 42 ", read.toString());
    }
}
