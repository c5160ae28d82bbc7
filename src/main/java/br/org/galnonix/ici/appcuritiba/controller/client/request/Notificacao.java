/*
 * Notification with an id, path and text, whose path decides which of three kinds it is.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.request;

public class Notificacao {
  public enum tipoNotificacao {
    BOLETIM,
    PARQUES,
    OUTROS
  }

  public String Id;
  public String Path;
  public String Text;

  public tipoNotificacao getTipoNotificacao() {
    // A switch on a null String throws NullPointerException, so a missing path is mapped to OUTROS
    // first.
    if (Path == null)
      return tipoNotificacao.OUTROS;

    // Matching is exact and case-sensitive, so "Boletim" falls to OUTROS; the path names of both
    // kinds of bulletin map to BOLETIM.
    switch (Path) {
      case "boletimTransito":
      case "boletim":
        return tipoNotificacao.BOLETIM;

      case "parques":
        return tipoNotificacao.PARQUES;

      default:
        return tipoNotificacao.OUTROS;
    }

  }
}
