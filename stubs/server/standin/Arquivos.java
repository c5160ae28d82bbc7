package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** Arquivos gerados aqui: PNG, PDF, MP4 mínimo, linha digitável e código Pix. */
class Arquivos {

    /** PNG 48x48 de duas cores tiradas do nome (imagens diferentes para nomes diferentes). */
    static byte[] png(String nome) {
        int h = nome.hashCode();
        int[] c1 = {(h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff};
        return png(48, (x, y) -> ((x / 8 + y / 8) % 2 == 0) ? c1 : new int[]{255, 255, 255});
    }

    /** PNG com o QR Code do código (o que o app do banco lê no Pix). */
    static byte[] pngDoCodigo(String codigo) {
        try {
            BitMatrix m = new QRCodeWriter().encode(codigo, BarcodeFormat.QR_CODE, 200, 200);
            return png(m.getWidth(), (x, y) -> m.get(x, y) ? new int[]{0, 0, 0} : new int[]{255, 255, 255});
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    interface Pixel {
        int[] cor(int x, int y);
    }

    static byte[] png(int lado, Pixel pixel) {
        try {
            ByteArrayOutputStream linhas = new ByteArrayOutputStream();
            for (int y = 0; y < lado; y++) {
                linhas.write(0);
                for (int x = 0; x < lado; x++) {
                    int[] c = pixel.cor(x, y);
                    linhas.write(c[0]);
                    linhas.write(c[1]);
                    linhas.write(c[2]);
                }
            }
            Deflater d = new Deflater();
            d.setInput(linhas.toByteArray());
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!d.finished()) z.write(buf, 0, d.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream di = new DataOutputStream(ihdr);
            di.writeInt(lado);
            di.writeInt(lado);
            di.write(new byte[]{8, 2, 0, 0, 0});
            bloco(out, "IHDR", ihdr.toByteArray());
            bloco(out, "IDAT", z.toByteArray());
            bloco(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void bloco(ByteArrayOutputStream out, String tipo, byte[] dados) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(dados.length);
        byte[] t = tipo.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(dados);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(dados);
        d.writeInt((int) crc.getValue());
    }

    /** Só a caixa ftyp de um MP4 (o tipo e a assinatura; não há quadros de vídeo). */
    static byte[] mp4() {
        return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '1', 0, 0, 0, 8, 'f', 'r', 'e', 'e'};
    }

    /** PDF de uma página com as linhas de texto dadas (Helvetica, sem acentos). */
    static byte[] pdf(List<String> linhas) {
        StringBuilder texto = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL\n");
        for (String l : linhas) {
            String limpa = Normalizer.normalize(l, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replaceAll("[^\\x20-\\x7e]", "?");
            texto.append('(').append(limpa.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        texto.append("ET");
        List<String> objs = new ArrayList<>();
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        objs.add("<< /Length " + texto.length() + " >>\nstream\n" + texto + "\nendstream");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> posicoes = new ArrayList<>();
        for (int i = 0; i < objs.size(); i++) {
            posicoes.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int p : posicoes) pdf.append(String.format("%010d 00000 n \n", p));
        pdf.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Código de barras de arrecadação (44 dígitos: 8, segmento 1 prefeituras, 6 valor em reais,
     * DV módulo 10, valor em centavos, órgão, campo livre) e sua linha digitável (4 blocos de 11
     * dígitos, cada um com DV módulo 10).
     */
    static String linhaDigitavel(double valor, String vencimentoAAAAMMDD, String identificacao) {
        String livre = (vencimentoAAAAMMDD + Dados.digitos(identificacao) + "0000000000000000000000000").substring(0, 25);
        String semDv = "816" + String.format("%011d", Math.round(valor * 100)) + "0041" + livre;
        String barras = semDv.substring(0, 3) + modulo10(semDv) + semDv.substring(3);
        StringBuilder linha = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            String bloco = barras.substring(i * 11, i * 11 + 11);
            linha.append(bloco).append('-').append(modulo10(bloco)).append(i < 3 ? " " : "");
        }
        return linha.toString();
    }

    static int modulo10(String numero) {
        int soma = 0, peso = 2;
        for (int i = numero.length() - 1; i >= 0; i--) {
            int p = (numero.charAt(i) - '0') * peso;
            soma += p / 10 + p % 10;
            peso = peso == 2 ? 1 : 2;
        }
        return (10 - soma % 10) % 10;
    }

    /** Código Pix "copia e cola" (BR Code EMV) com valor e identificador, e CRC16 no fim. */
    static String pix(double valor, String txid) {
        String conta = campo("00", "br.gov.bcb.pix") + campo("01", "pix@curitiba.pr.gov.br");
        String sem = campo("00", "01") + campo("26", conta) + campo("52", "0000") + campo("53", "986")
                + campo("54", String.format(Locale.ROOT, "%.2f", valor)) + campo("58", "BR")
                + campo("59", "PREFEITURA DE CURITIBA") + campo("60", "CURITIBA")
                + campo("62", campo("05", txid.length() > 25 ? txid.substring(0, 25) : txid)) + "6304";
        return sem + String.format("%04X", crc16(sem.getBytes(StandardCharsets.US_ASCII)));
    }

    private static String campo(String id, String valor) {
        return id + String.format("%02d", valor.length()) + valor;
    }

    static int crc16(byte[] b) {
        int crc = 0xFFFF;
        for (byte x : b) {
            crc ^= (x & 0xff) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            crc &= 0xFFFF;
        }
        return crc;
    }

    /** Polyline codificada pelo algoritmo do Google (pares lat, lng). */
    static String polyline(List<double[]> pontos) {
        StringBuilder s = new StringBuilder();
        long lat0 = 0, lng0 = 0;
        for (double[] p : pontos) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            codificar(lat - lat0, s);
            codificar(lng - lng0, s);
            lat0 = lat;
            lng0 = lng;
        }
        return s.toString();
    }

    private static void codificar(long v, StringBuilder s) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            s.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        s.append((char) (v + 63));
    }
}
