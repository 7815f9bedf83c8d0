package com.drabetia.dictionary.english;

public class SoundStretch {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected SoundStretch(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SoundStretch obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Release the native object, if this instance owns it
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        wrapperJNI.delete_SoundStretch(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Construct a new SoundStretch object 
   */
  public SoundStretch() {
    this(wrapperJNI.new_SoundStretch(), true);
  }

  /**
   * Process a data file
   *
   * @param inFilename  - Input data filename
   * @param outFilename - Output data filename
   * @param tempoDelta  - Tempo change
   * @param pitchDelta  - Pitch change
   * @param rateDelta   - Rate change
   */
  public void process(String inFilename, String outFilename, float tempoDelta, float pitchDelta, float rateDelta) {
    wrapperJNI.SoundStretch_process(swigCPtr, this, inFilename, outFilename, tempoDelta, pitchDelta, rateDelta);
  }
}
