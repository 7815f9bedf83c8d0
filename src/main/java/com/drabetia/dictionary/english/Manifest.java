package com.drabetia.dictionary.english;

public final class Manifest
{

    public static final class permission
    {
        /** Name for permission to receive GCM messages. */
        public static final String C2D_MESSAGE = "com.drabetia.dictionary.english.permission.C2D_MESSAGE";
    }
}
