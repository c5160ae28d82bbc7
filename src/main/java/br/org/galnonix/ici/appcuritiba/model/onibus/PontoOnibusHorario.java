/*
 * Holds one line's timetable at one stop, split into TipoDia tables that each list HorarioOnibus
 * times; toString shows ponto.
 */
package br.org.galnonix.ici.appcuritiba.model.onibus;

import java.io.Serializable;
import java.util.List;

public class PontoOnibusHorario implements Serializable {

	private static final long serialVersionUID = 7162837389562969570L;

	public int id;

	public String ponto;

	public String pontoId;
	
	public String linhaId;
	
	public List<TipoDia> tabelas;

    @Override
    public String toString() {
        return ponto;
    }

}
