package br.org.galnonix.ici.icilibrary.controller.util;

/**
 * Growable byte buffer: mark is the write position, bytes the backing array.
 */
public class ByteWrapper
{
	/** Mark com contador da posição atual do bytes */
	private int mark;
	private String charset = "UTF-8";
	/** Array de bytes que esta sendo encapsulado por esta classe */
	public byte[] bytes;

	/** Constructor */
	public ByteWrapper()
	{
		// With capacity 0 the first append always allocates; after that the array grows to exactly
		// mark + len.
		this(0);
	}
	
	/** Constructor
	 * @param charset Charset para converter String */
	public ByteWrapper(String charset)
	{
		this(0);
		this.charset = charset;
	}
	
	/** Constructor
	 * @param capacity Capacidade do array de bytes a ser criado e definicao da mark */
	public ByteWrapper(int capacity)
	{
		bytes = new byte[capacity];
		mark = 0;
	}

	public void append(String string)
	{
		try
		{
			append(string.getBytes(charset));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/** Adiciona os bytes procurados ao array de bytes */
	public void append(byte[] b)
	{
		// A null array fails here on b.length, before the null check in the other overload.
		append(b, b.length);
	}
	
	/** Adiciona os bytes procurados ao array de bytes limitado ao tamanho especificado */
	public void append(byte[] b, int len)
	{
		byte[] aux;
		try
		{
			if (b == null || len <= 0) return;
			// Example: mark 3, len 4, bytes.length 5 gives 7 > 5, so a new 7-byte array is made
			// and bytes 0..2 copied.
			int mark = this.mark + len;
			if (mark <= bytes.length)
			{
				System.arraycopy(b, 0, bytes, this.mark, len);
				this.mark = mark;
				return;
			}
			aux = new byte[mark];
			System.arraycopy(bytes, 0, aux, 0, this.mark);
			System.arraycopy(b, 0, aux, this.mark, len);
			this.mark = mark;
			bytes = aux;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Pega os caracteres finais procurados ao array de bytes */
	public String getLastChars(int len)
	{
		try
		{
			// Reads the len bytes that end at mark; unused capacity past mark is excluded.
			if (mark >= len)
			{
				byte[] result = new byte[len];
				for (int i = mark - len, j = 0; i < mark; i++, j++)
					result[j] = bytes[i];
				return new String(result, charset);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/** Remove os caracteres finais procurados ao array de bytes */
	public void removeLast(int len)
	{
		// Sets the last len written slots, up to mark, to -1 and lowers mark by len; the array does
		// not shrink.
		if (mark >= len)
			for (int i = 0; i < len; i++)
				bytes[--mark] = -1;
	}
	
	@Override
	public String toString()
	{
		try
		{
			// Decodes only the written bytes, up to mark.
			return new String(bytes, 0, mark, charset);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
