package com.obbelia.data;

import java.util.HashMap;

/**
 * An event is a string-to-string map with an integer ID kept beside the map entries.
 */
public class STAKEvent extends HashMap<String, String>
{
    /* Version number to support serialization and deserialization */
    private static final long serialVersionUID = -8337657043145550984L;
    private Integer mID;

    /* No paramater constructor */
    public STAKEvent()
    {
        // A default-built event has ID 0, never null.
        mID = 0;
    }

    /* Constructor accepting the event ID */
    public STAKEvent(Integer ID)
    {
        mID = ID;
    }

    /* Returns the event ID */
    public Integer id()
    {
        return mID;
    }
}
