/*
 * Holds the details of one book as returned by the server, with helpers that tie the book to its
 * local PDF. The file is named from the id, so Entidade 42 reads, writes and deletes "42.pdf" in
 * the folder that Util.getFile selects with 3. The cover falls back to a drawable chosen by book
 * type and genre.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.livro;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.icilibrary.controller.client.Multimedia;
import br.org.galnonix.ici.icilibrary.controller.client.response.Response;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import java.io.File;

public class DetalhesLivroResponse extends Response {

    public Entidade entidade;
    public boolean sucesso;
    public String descricao;

    public class Entidade {
        public int id;
        public int tipo;
        public int classificacaoEtaria;
        public String classificacaoEtariaDesc;
        public int tipoGenero;
        public String genero;
        public String titulo;
        public String resumo;
        public String autor;
        public String endereco;
        public int anoPublicacao;
        public String qrCode;
        public String dataLimiteContrato;
        public String linkCapa;
        public boolean vinculado;
        /**
         * transient, so serializers that honor the modifier leave it out; only getFileExist sets
         * it.
         */
        public transient File caminhoArquivo;
        public Boolean botaoRemover;

        /**
         * Returns null when linkCapa has no value, so callers must fall back to something else,
         * such as getImageCapa.
         */
        public Multimedia getMultimediaCapaLivro() {
            if (Util.temValor(linkCapa)) {
                Multimedia multimedia = new Multimedia();
                multimedia.linkImagem = linkCapa;
                return multimedia;
            }
            else {
                return null;
            }
        }

        /**
         * Besides answering the question, it stores the found file in caminhoArquivo. When the
         * file is missing, the field keeps whatever value it had before.
         */
        public boolean getFileExist(){
            File file = Util.getFile(3, id + ".pdf");
            if (file.exists()) {
                caminhoArquivo = file;
                return true;
            }
            else
                return false;
        }

        public void removeFile(){
            File file = Util.getFile(3, id + ".pdf");
            if (file.exists())
                file.delete();
        }

        /**
         * Passes the text livro to Util.saveFileBase64 for the same id-based file and returns that
         * call's result.
         */
        public boolean saveLivro(String livro){
            return Util.saveFileBase64(3, livro, id + ".pdf");
        }

        /**
         * ESTANTE_CURITIBA always gets its own cover. Otherwise tipoGenero 1 to 6 picks a genre
         * cover, and any other value, 0 included, gets capa_outros.
         */
        public int getImageCapa(EnumTipoLivro tipoLivro){
            if (tipoLivro == EnumTipoLivro.ESTANTE_CURITIBA)
                return R.drawable.capa_estante_curitiba;
            else {

                switch (tipoGenero){
                    case 1:
                        return R.drawable.capa_conto_romance;

                    case 2:
                        return R.drawable.capa_ensaio_cronica;

                    case 3:
                        return R.drawable.capa_filosofia;

                    case 4:
                        return R.drawable.capa_historia;

                    case 5:
                        return R.drawable.capa_infantil;

                    case 6:
                        return R.drawable.capa_poesia;

                    default:
                        return R.drawable.capa_outros;

                }
            }

        }
    }
}
