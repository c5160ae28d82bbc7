/*
 * Turns a slider step into a park stay length, keeping both a display text and the same length in
 * minutes.
 */
package br.org.galnonix.ici.appcuritiba.model;

public class TempoPermanenciaParque {
    public String txtTempoPermanencia;
    public int valueTempoPermanencia;

    /**
     * Steps 1 to 5 go up by 30 minutes from 60: step 3 gives "2 horas." and 120. Any other value,
     * including 0 or a negative, falls to the default of 30 minutes. Returns this so the call can
     * be chained.
     */
    public TempoPermanenciaParque setProgress(int progress) {
        switch (progress) {
            case 1:
                this.txtTempoPermanencia = "1 hora.";
                this.valueTempoPermanencia = 60;
                break;
            case 2:
                this.txtTempoPermanencia = "1h 30min.";
                this.valueTempoPermanencia = 90;
                break;
            case 3:
                this.txtTempoPermanencia = "2 horas.";
                this.valueTempoPermanencia = 120;
                break;
            case 4:
                this.txtTempoPermanencia = "2h 30min";
                this.valueTempoPermanencia = 150;
                break;
            case 5:
                this.txtTempoPermanencia = "3 horas.";
                this.valueTempoPermanencia = 180;
                break;
            default:
                this.txtTempoPermanencia = "30 min.";
                this.valueTempoPermanencia = 30;
                break;
        }
        return this;
    }

}
