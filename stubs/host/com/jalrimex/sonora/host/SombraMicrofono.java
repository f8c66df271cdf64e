/*
 * Stand-in for the device microphone in Robolectric host tests: a shadow of
 * android.media.MediaRecorder that records nothing. It keeps the output file given to
 * setOutputFile and, on stop(), writes a ready-made clip there:
 *  - -Dsonora.microfono=<file path or http(s) url>: that file or download, copied as is;
 *  - otherwise 2 s of one catalogue song (from second 1), fetched from
 *    https://medios.catalogo.example/audio/<id>.wav and cut into a valid 44-byte-header WAV.
 *    The id is -Dsonora.microfono.id, else the first "id" in stubs/datos.json.
 * Tests register it with @Config(shadows = SombraMicrofono.class).
 */
package com.jalrimex.sonora.host;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaRecorder.class)
public class SombraMicrofono {
    private static final String MEDIOS = "https://medios.catalogo.example/audio/";

    private enum Estado { INICIAL, CONFIGURADO, PREPARADO, GRABANDO, DETENIDO, LIBERADO }

    private Estado estado = Estado.INICIAL;
    private String ruta;
    private FileDescriptor descriptor;
    private int fuente = -1;
    private int formato = -1;
    private int codificador = -1;

    /** Last recorder that stopped, for test assertions. */
    private static volatile SombraMicrofono ultima;

    @Implementation
    protected static void __staticInitializer__() {
        // No native media library on the host.
    }

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void __constructor__(Context context) {
        if (context == null) throw new NullPointerException("context");
    }

    @Implementation
    protected void setAudioSource(int source) {
        exigir(estado == Estado.INICIAL || estado == Estado.CONFIGURADO, "setAudioSource");
        fuente = source;
        estado = Estado.CONFIGURADO;
    }

    @Implementation
    protected void setOutputFormat(int outputFormat) {
        exigir(estado == Estado.CONFIGURADO, "setOutputFormat");
        formato = outputFormat;
    }

    @Implementation
    protected void setAudioEncoder(int audioEncoder) {
        exigir(estado == Estado.CONFIGURADO && formato >= 0, "setAudioEncoder");
        codificador = audioEncoder;
    }

    /**
     * Only checks that the value is positive and keeps nothing, as do the next two setters;
     * MediaRecorder passes these values on to the recording.
     */
    @Implementation
    protected void setAudioEncodingBitRate(int bitRate) {
        if (bitRate <= 0) throw new IllegalArgumentException("Audio encoding bit rate is not positive");
    }

    @Implementation
    protected void setAudioSamplingRate(int samplingRate) {
        if (samplingRate <= 0) throw new IllegalArgumentException("Audio sampling rate is not positive");
    }

    @Implementation
    protected void setAudioChannels(int numChannels) {
        if (numChannels <= 0) throw new IllegalArgumentException("Number of channels is not positive");
    }

    @Implementation
    protected void setOutputFile(String path) {
        exigir(estado == Estado.CONFIGURADO, "setOutputFile");
        ruta = path;
        descriptor = null;
    }

    @Implementation
    protected void setOutputFile(File file) {
        setOutputFile(file.getAbsolutePath());
    }

    @Implementation
    protected void setOutputFile(FileDescriptor fd) {
        exigir(estado == Estado.CONFIGURADO, "setOutputFile");
        descriptor = fd;
        ruta = null;
    }

    @Implementation
    protected void prepare() throws IOException {
        exigir(estado == Estado.CONFIGURADO && formato >= 0, "prepare");
        if (ruta == null && descriptor == null) throw new IOException("No valid output file");
        estado = Estado.PREPARADO;
    }

    @Implementation
    protected void start() {
        exigir(estado == Estado.PREPARADO, "start");
        estado = Estado.GRABANDO;
    }

    /**
     * Writes the whole clip at once on stop, where MediaRecorder records while running. A clip
     * that cannot be fetched or written surfaces as an IllegalStateException.
     */
    @Implementation
    protected void stop() {
        exigir(estado == Estado.GRABANDO, "stop");
        estado = Estado.DETENIDO;
        byte[] clip;
        try {
            clip = clip();
        } catch (IOException e) {
            throw new IllegalStateException("SombraMicrofono: no clip: " + e.getMessage(), e);
        }
        try (OutputStream out = ruta != null
                ? new FileOutputStream(ruta) : new FileOutputStream(descriptor)) {
            out.write(clip);
        } catch (IOException e) {
            throw new IllegalStateException("SombraMicrofono: cannot write " + ruta, e);
        }
        ultima = this;
    }

    @Implementation
    protected void reset() {
        estado = Estado.INICIAL;
        ruta = null;
        descriptor = null;
        fuente = formato = codificador = -1;
    }

    @Implementation
    protected void release() {
        estado = Estado.LIBERADO;
    }

    /**
     * Returns a fixed 12000 while recording and 0 in any other state, with no exception.
     * MediaRecorder reports the peak sampled since the last call and throws before an audio source
     * is set.
     */
    @Implementation
    protected int getMaxAmplitude() {
        return estado == Estado.GRABANDO ? 12000 : 0;
    }

    @Implementation
    protected void finalize() {
    }

    public String getRuta() {
        return ruta;
    }

    public int getFuente() {
        return fuente;
    }

    public int getFormato() {
        return formato;
    }

    public int getCodificador() {
        return codificador;
    }

    public static SombraMicrofono ultima() {
        return ultima;
    }

    private void exigir(boolean ok, String metodo) {
        if (!ok) throw new IllegalStateException(metodo + " called in state " + estado);
    }

    /** The bytes to write: the named clip as is, or 2 s of the default song. */
    static byte[] clip() throws IOException {
        String nombre = System.getProperty("sonora.microfono");
        if (nombre != null && !nombre.isBlank()) {
            return nombre.matches("(?i)https?://.*")
                    ? descargar(nombre) : Files.readAllBytes(new File(nombre).toPath());
        }
        return recortar(descargar(MEDIOS + idPorDefecto() + ".wav"), 1.0, 2.0);
    }

    private static String idPorDefecto() throws IOException {
        String id = System.getProperty("sonora.microfono.id");
        if (id != null && !id.isBlank()) return id.trim();
        String base = System.getProperty("basedir", System.getProperty("user.dir"));
        File datos = new File(base, "stubs/datos.json");
        if (!datos.isFile()) {
            throw new IOException("set -Dsonora.microfono or -Dsonora.microfono.id (no " + datos + ")");
        }
        Matcher m = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]+)\"")
                .matcher(new String(Files.readAllBytes(datos.toPath()), StandardCharsets.UTF_8));
        if (!m.find()) throw new IOException("no \"id\" in " + datos);
        return m.group(1);
    }

    private static byte[] descargar(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(15_000);
        c.setReadTimeout(30_000);
        try {
            int code = c.getResponseCode();
            if (code != 200) throw new IOException("HTTP " + code + " for " + url);
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toByteArray();
            }
        } finally {
            c.disconnect();
        }
    }

    /**
     * Cuts [desde, desde + segundos) out of a PCM WAV and returns it with a canonical 44-byte
     * header (RIFF and data sizes fixed up). Clamped to the audio there is.
     */
    static byte[] recortar(byte[] wav, double desde, double segundos) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 12 || !etiqueta(wav, 0, "RIFF") || !etiqueta(wav, 8, "WAVE")) {
            throw new IOException("not a WAV file");
        }
        byte[] fmt = null;
        int datos = -1;
        int largo = 0;
        for (int p = 12; p + 8 <= wav.length; ) {
            int n = b.getInt(p + 4);
            if (n < 0) break;
            if (etiqueta(wav, p, "fmt ") && n >= 16 && p + 24 <= wav.length) {
                fmt = Arrays.copyOfRange(wav, p + 8, p + 24);
            } else if (etiqueta(wav, p, "data")) {
                datos = p + 8;
                largo = (int) Math.min(n, (long) wav.length - datos);
                break;
            }
            p += 8 + n + (n & 1);
        }
        if (fmt == null || datos < 0) throw new IOException("WAV without fmt/data chunk");
        ByteBuffer f = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
        if (f.getShort(0) == (short) 0xFFFE) f.putShort(0, (short) 1); // extensible -> plain PCM
        int porSegundo = f.getInt(8);
        int bloque = Math.max(1, f.getShort(12));
        int inicio = Math.min(largo, (int) (desde * porSegundo) / bloque * bloque);
        int n = Math.min(largo - inicio, (int) (segundos * porSegundo) / bloque * bloque);
        ByteBuffer out = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        out.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).put(fmt)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n)
                .put(wav, datos + inicio, n);
        return out.array();
    }

    private static boolean etiqueta(byte[] a, int p, String s) {
        return p + 4 <= a.length
                && new String(a, p, 4, StandardCharsets.US_ASCII).equals(s);
    }
}
