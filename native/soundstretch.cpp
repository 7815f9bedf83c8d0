/*
 * Native side of com.drabetia.dictionary.english.wrapperJNI: a SoundStretch reads a 16-bit PCM WAV
 * file (mono or stereo), changes its tempo (percent), pitch (semitones) and rate (percent) with
 * Debian's SoundTouch library and writes the result as a 16-bit PCM WAV file. Nothing is written
 * when the input cannot be read as such a file.
 */
#include <jni.h>
#include <SoundTouch.h>
#include <cstdint>
#include <cstdio>
#include <cstring>
#include <vector>

namespace {

uint32_t le32(const unsigned char *p) { return p[0] | (p[1] << 8) | (p[2] << 16) | ((uint32_t) p[3] << 24); }
uint16_t le16(const unsigned char *p) { return (uint16_t) (p[0] | (p[1] << 8)); }
void put32(unsigned char *p, uint32_t v) { for (int i = 0; i < 4; i++) p[i] = (unsigned char) (v >> (8 * i)); }
void put16(unsigned char *p, uint16_t v) { p[0] = (unsigned char) v; p[1] = (unsigned char) (v >> 8); }

struct Wav {
    int channels = 0, rate = 0;
    std::vector<int16_t> samples;  // interleaved
};

// Walks the RIFF chunks for "fmt " and "data"; a data size past the end of the file is cut to it.
bool readWav(const char *name, Wav &wav) {
    FILE *f = fopen(name, "rb");
    if (!f) return false;
    std::vector<unsigned char> buf;
    unsigned char tmp[65536];
    size_t n;
    while ((n = fread(tmp, 1, sizeof tmp, f)) > 0) buf.insert(buf.end(), tmp, tmp + n);
    fclose(f);
    if (buf.size() < 12 || memcmp(&buf[0], "RIFF", 4) || memcmp(&buf[8], "WAVE", 4)) return false;
    int bits = 0, format = 0;
    size_t pos = 12;
    while (pos + 8 <= buf.size()) {
        uint32_t size = le32(&buf[pos + 4]);
        const unsigned char *body = &buf[pos + 8];
        size_t avail = buf.size() - pos - 8;
        if (!memcmp(&buf[pos], "fmt ", 4) && size >= 16 && avail >= 16) {
            format = le16(body);
            wav.channels = le16(body + 2);
            wav.rate = (int) le32(body + 4);
            bits = le16(body + 14);
            if (format == 0xFFFE && size >= 26 && avail >= 26) format = le16(body + 24);  // extensible
        } else if (!memcmp(&buf[pos], "data", 4)) {
            if (format != 1 || bits != 16 || wav.channels < 1 || wav.channels > 2 || wav.rate <= 0) return false;
            size_t len = size < avail ? size : avail;
            wav.samples.resize(len / 2);
            for (size_t i = 0; i < wav.samples.size(); i++) wav.samples[i] = (int16_t) le16(body + 2 * i);
            wav.samples.resize(wav.samples.size() - wav.samples.size() % wav.channels);
            return true;
        }
        if (size > avail) break;
        pos += 8 + size + (size & 1);
    }
    return false;
}

bool writeWav(const char *name, const Wav &wav) {
    FILE *f = fopen(name, "wb");
    if (!f) return false;
    uint32_t dataSize = (uint32_t) (wav.samples.size() * 2);
    unsigned char h[44];
    memcpy(h, "RIFF", 4); put32(h + 4, 36 + dataSize); memcpy(h + 8, "WAVEfmt ", 8);
    put32(h + 16, 16); put16(h + 20, 1); put16(h + 22, (uint16_t) wav.channels);
    put32(h + 24, (uint32_t) wav.rate); put32(h + 28, (uint32_t) (wav.rate * wav.channels * 2));
    put16(h + 32, (uint16_t) (wav.channels * 2)); put16(h + 34, 16);
    memcpy(h + 36, "data", 4); put32(h + 40, dataSize);
    std::vector<unsigned char> out(dataSize);
    for (size_t i = 0; i < wav.samples.size(); i++) put16(&out[2 * i], (uint16_t) wav.samples[i]);
    bool ok = fwrite(h, 1, 44, f) == 44 && fwrite(out.data(), 1, out.size(), f) == out.size();
    return fclose(f) == 0 && ok;
}

}  // namespace

class SoundStretch {
public:
    void process(const char *inFile, const char *outFile, float tempoDelta, float pitchDelta, float rateDelta) {
        Wav in;
        if (!readWav(inFile, in)) return;
        soundtouch::SoundTouch st;
        st.setSampleRate((unsigned) in.rate);
        st.setChannels((unsigned) in.channels);
        st.setTempoChange(tempoDelta);
        st.setPitchSemiTones(pitchDelta);
        st.setRateChange(rateDelta);
        std::vector<soundtouch::SAMPLETYPE> frames(in.samples.size());
        for (size_t i = 0; i < frames.size(); i++) frames[i] = in.samples[i] / 32768.0f;
        st.putSamples(frames.data(), (unsigned) (frames.size() / in.channels));
        st.flush();
        Wav out;
        out.channels = in.channels;
        out.rate = in.rate;
        soundtouch::SAMPLETYPE block[4096];
        unsigned got;
        while ((got = st.receiveSamples(block, 4096 / in.channels)) > 0) {
            for (unsigned i = 0; i < got * in.channels; i++) {
                float v = block[i] * 32768.0f;
                out.samples.push_back((int16_t) (v > 32767 ? 32767 : v < -32768 ? -32768 : v));
            }
        }
        writeWav(outFile, out);
    }
};

extern "C" {

JNIEXPORT jlong JNICALL Java_com_drabetia_dictionary_english_wrapperJNI_new_1SoundStretch(JNIEnv *, jclass) {
    return (jlong) new SoundStretch();
}

JNIEXPORT void JNICALL Java_com_drabetia_dictionary_english_wrapperJNI_SoundStretch_1process(JNIEnv *env, jclass,
        jlong ptr, jobject, jstring in, jstring out, jfloat tempo, jfloat pitch, jfloat rate) {
    if (!ptr || !in || !out) return;
    const char *inName = env->GetStringUTFChars(in, nullptr);
    const char *outName = env->GetStringUTFChars(out, nullptr);
    ((SoundStretch *) ptr)->process(inName, outName, tempo, pitch, rate);
    env->ReleaseStringUTFChars(in, inName);
    env->ReleaseStringUTFChars(out, outName);
}

JNIEXPORT void JNICALL Java_com_drabetia_dictionary_english_wrapperJNI_delete_1SoundStretch(JNIEnv *, jclass, jlong ptr) {
    delete (SoundStretch *) ptr;
}

}
