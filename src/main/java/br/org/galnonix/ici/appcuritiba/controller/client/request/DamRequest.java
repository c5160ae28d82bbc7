/*
 * Request payload of file name, payment date, municipal registration, user, year, installments,
 * due date, lot data, agreement, pix flag and type. Only the first four fields have getters; the
 * rest are written through setters alone. Unset int fields stay 0, pix stays false, and strings
 * and lists stay null.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request;

import br.org.galnonix.ici.icilibrary.controller.client.request.Request;

import java.util.List;

public class DamRequest implements Request {

  private String nomeArquivo;

  private String dataPagamento;

  private String inscricaoMunicipal;

  public String getNomeArquivo() {
    return this.nomeArquivo;
  }

  public void setNomeArquivo(String nomeArquivo) {
    this.nomeArquivo = nomeArquivo;
  }

  public String getDataPagamento() {
    return dataPagamento;
  }

  public void setDataPagamento(String dataPagamento) {
    this.dataPagamento = dataPagamento;
  }

  public String getInscricaoMunicipal() {
    return inscricaoMunicipal;
  }

  public void setInscricaoMunicipal(String inscricaoMunicipal) {
    this.inscricaoMunicipal = inscricaoMunicipal;
  }

  public int getUsuarioId() {
    return usuarioId;
  }

  public void setUsuarioId(int usuarioId) {
    this.usuarioId = usuarioId;
  }

  private int usuarioId;

  private String cpf;

  private int ano;

  private List<Integer> parcelas;

  private List<Integer> parcelasLixo;

  private String vencimento;

  private int lote;

  private int sublote;

  private int parcelamento;

  private int parcelamentoLixo;

  private String acordo;

  private boolean pix;

  private int tipo;

  public void setCpf(String cpf) {
    this.cpf = cpf;
  }

  public void setAno(int ano) {
    this.ano = ano;
  }

  /**
   * The list reference is kept as given, so later changes to that list show up in this request.
   */
  public void setParcelas(List<Integer> parcelas) {
    this.parcelas = parcelas;
  }

  /**
   * The value is stored in the field parcelasLixo, not under the setter's TaxaLixo name.
   */
  public void setParcelasTaxaLixo(List<Integer> parcelasLixo) {
    this.parcelasLixo = parcelasLixo;
  }

  public void setVencimento(String vencimento) {
    this.vencimento = vencimento;
  }

  public void setLote(int lote) {
    this.lote = lote;
  }

  public void setSublote(int sublote) {
    this.sublote = sublote;
  }

  public void setParcelamento(int parcelamento) {
    this.parcelamento = parcelamento;
  }
  /**
   * The value is stored in the field parcelamentoLixo; setter and field names differ.
   */
  public void setParcelamentoTaxaLixo(int parcelamentoLixo) {
    this.parcelamentoLixo = parcelamentoLixo;
  }

  public void setAcordo(String acordo) {
    this.acordo = acordo;
  }

  public void setPix(boolean pix) { this.pix = pix; }

  public void setTipo(int tipo) {
    this.tipo = tipo;
  }

  @Override
  public String getClassName() {
    return null;
  }

}
