package br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere;

/**
 * Contem as informações de um curso (agenda) dentro de um perfil
 */
public class AgendaAprendereResponse {
    public String dataAula;
    public String dataAulaDesc;
    public String descricaoCurso;
    public boolean ead; //indica se e um EAD
    public int gradeId;
    public String horario;
    public String horarioFinal;
    public String local;
    public boolean permitePresenca;
    public boolean permitePresencaGeo;
    public boolean permitePresencaQrcode;
    public String qrcode;
    public int turma;
}
