/*
 * Nested reply shape: the score is read as result.biometria_face.similaridade, and either object
 * may be absent, leaving it null.
 */
package br.org.galnonix.ici.appcuritiba.model.resetQrCode;

/**
 * Result of the face comparison. similaridade goes from 0 to 1: 0.90 or more approves, and 0 means
 * the comparison could not be made.
 */
public class DadosFacial {

    public Result result;

    public class Result {
        public BiometriaFace biometria_face;
    }

    public class BiometriaFace {
        public double similaridade;
    }
}
