package br.gov.miterio.receita.perguntas.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Uma pergunta na forma que pode ir num Intent ou Bundle.
 */
public class PerguntasParcelable implements Parcelable {

	public long _id;

	public String topico;

	public String subTopico;

	public String pergunta;

	public String resposta;

	public String relacoes;

	public String enquadramento;

	public int favorito;

	protected PerguntasParcelable(Parcel in) {
		_id = in.readLong();
		topico = in.readString();
		subTopico = in.readString();
		pergunta = in.readString();
		resposta = in.readString();
		relacoes = in.readString();
		enquadramento = in.readString();
		favorito = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(_id);
		dest.writeString(topico);
		dest.writeString(subTopico);
		dest.writeString(pergunta);
		dest.writeString(resposta);
		dest.writeString(relacoes);
		dest.writeString(enquadramento);
		dest.writeInt(favorito);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<PerguntasParcelable> CREATOR = new Creator<PerguntasParcelable>() {
		@Override
		public PerguntasParcelable createFromParcel(Parcel in) {
			return new PerguntasParcelable(in);
		}

		@Override
		public PerguntasParcelable[] newArray(int size) {
			return new PerguntasParcelable[size];
		}
	};
}
