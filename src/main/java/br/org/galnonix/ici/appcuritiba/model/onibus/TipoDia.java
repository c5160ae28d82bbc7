/*
 * Groups the HorarioOnibus times listed under one tipoDia label.
 */
package br.org.galnonix.ici.appcuritiba.model.onibus;

import java.util.List;

public class TipoDia {
	
	public String tipoDia;
	
	public List<HorarioOnibus> horarios;
	
}
