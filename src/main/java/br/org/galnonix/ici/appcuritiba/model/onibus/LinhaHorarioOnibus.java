/*
 * Wraps a list of HorarioOnibus that addHorarioOnibus creates on first use.
 */
package br.org.galnonix.ici.appcuritiba.model.onibus;

import java.util.ArrayList;
import java.util.List;

public class LinhaHorarioOnibus {

    private List<HorarioOnibus> horariosOnibus;

    /**
     * While the field is null, this returns a new empty list on each call, so items added to that
     * result are not kept; use addHorarioOnibus to store them.
     */
    public List<HorarioOnibus> getHorariosOnibus() {
        return this.horariosOnibus == null ? new ArrayList<HorarioOnibus>() : this.horariosOnibus;
    }

    public void setHorariosOnibus(List<HorarioOnibus> horariosOnibus) {
        this.horariosOnibus = horariosOnibus;
    }

    public void addHorarioOnibus(HorarioOnibus horarioOnibus) {
        if (this.horariosOnibus == null) {
            this.horariosOnibus = new ArrayList<>();
        }
        this.horariosOnibus.add(horarioOnibus);
    }
}
