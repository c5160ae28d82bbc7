package br.org.galnonix.ici.appcuritiba;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.org.galnonix.ici.appcuritiba";
  public static final String BUILD_TYPE = "release";
  public static final String TOKEN_ENDERECO = "YOUR_TOKEN_ENDERECO";
  public static final String BASE_ECIDADAO_AUTH = "https://autenticacao-ecidadao.curitiba.pr.gov.br/YOUR_ECIDADAO_APP_ID";
  public static final String BASE_ECIDADAO_MINHA_CONTA = "https://autenticacao-ecidadao.curitiba.pr.gov.br/auto?mobile=1&param=informacoes-pessoais&urlRetorno=https:curitiba-app";
  public static final String BASE_RETORNO_ECIDADAO = "/curitiba-app";
  public static final String BASE_API_156 = "https://api-156.curitiba.pr.gov.br";
  public static final String BASE_URL_156 = "https://api-156.curitiba.pr.gov.br/api/Curitiba156/";
  public static final String BASE_URL_URBS = "https://transporteservico.urbs.curitiba.pr.gov.br/";
  public static final String BASE_URL = "https://api-curitibamobile.curitiba.pr.gov.br";
  public static final String BASE_URL_ADM = "https://adm-curitibamobile.curitiba.pr.gov.br";
  public static final String BASE_URL_AUTENTICACAO_ECIDADAO = "autenticacao-ecidadao.curitiba.pr.gov.br";
  public static final Integer CODIGO_INFORMACAO_TRAJETO = 5641;
  public static final String PORTAL_NOTICIAS = "https://www.curitiba.pr.gov.br/app/busca/?filtro=2";
  public static final String PORTAL_EVENTOS = "https://www.curitiba.pr.gov.br/app/busca/?filtro=3";
  public static final String PORTAL_SERVICOS = "https://www.curitiba.pr.gov.br/app/servicos";
  public static final String PORTAL_PESQUISA = "https://www.curitiba.pr.gov.br/app/busca/?filtro=8";
  public static final String PORTAL_LOCAL_DE_ATENDIMENTO = "https://www.curitiba.pr.gov.br/app/busca/?filtro=7";
  public static final String TOKEN_GUID_156 = "YOUR_TOKEN_GUID_156";
  public static final String TOKEN_ADMIN = "YOUR_TOKEN_ADMIN";
  public static final int VERSION_CODE = 182;
  public static final String VERSION_NAME = "3.0.113";
}
