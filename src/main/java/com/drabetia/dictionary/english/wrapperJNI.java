/*
 * Native calls that create, process with and delete a SoundStretch, each referenced through a long
 * handle.
 */
package com.drabetia.dictionary.english;

public class wrapperJNI {

  public final static native long new_SoundStretch();
  public final static native void SoundStretch_process(long jarg1, SoundStretch jarg1_, String jarg2, String jarg3, float jarg4, float jarg5, float jarg6);
  public final static native void delete_SoundStretch(long jarg1);
}
