/*
 * Holds one bus time entry: its id, horario text and adaptado flag.
 */
package br.org.galnonix.ici.appcuritiba.model.onibus;

public class HorarioOnibus {
    public int id;

    public String horario;

    public boolean adaptado;
}
