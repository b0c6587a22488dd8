/*
 * Holds the settings of one seam layout and turns them into a text command with SeamEncode. The
 * fields are changed through the setters and are read together only when encoding. A new instance
 * has every field at zero.
 */
package ru.normevio.androidapp;

public class Seam {
    private int id;				//поле searhindex
    private int flagtype;		//0-паралельно граням
    //1-перпендикулярно граням
    //2-паралельный диагоналям
    //3-перпендикулярно диагоналям
    private int typeval;
    //0-паралельный
    //1-конус(рупор)
    //2-клин(ножницы)
    //4-ломаная линия по 2 диагонали
    //5-ломаная линия по 1 диагонали
    private int baseangle;		//сторона или диагональ от 0 до	РАЗМЕР-1
    private int typeLR;			//1-оставить правую часть(отрезать и выбросить левую)
    //2-оставить левую часть(отрезать и выбросить правую)
    private double shift;

    public Seam (){
        id=0;
        flagtype=0;
        typeval=0;
        baseangle=0;
        typeLR=0;
        shift=0.0;
    }

    public int  getId()						{return  id;		}
    public void setId(int val)				{id = val;			}

    public int	 getTypeval()					{return typeval;					}
    public void  setTypeval(int val)			{	typeval=val;			    	}

    public int	 getTypeLR()		{				return typeLR;				}
    public void  setTypeLR(int val)		{		typeLR=val;					}

    public int	 getFlagtype()		{			return	flagtype;			}
    public void  setFlagtype(int val)		{		flagtype=val;				}

    public int 	 getBaseangle()		{			return 	baseangle;			}
    public void  setBaseangle(int val)		{		baseangle=val;				}

    public double  getShift()		{				return shift;				}
    public void setShift(double val)		{		shift=val;					}

    /**
     * Builds "Shov(flagtype,typeval,baseangle,1,typeLR,shift);" with a constant 1 in the fourth
     * place. With default values it returns "Shov(0,0,0,1,0,0.0);". Double.toString ignores
     * locale, so the shift is always written with a dot as decimal separator.
     */
    public String SeamEncode()	{
        return "Shov("+Integer.toString(flagtype) +","+Integer.toString(typeval) +","+ Integer.toString(	baseangle)+"," +
                Integer.toString(1) +","+ Integer.toString(typeLR)+"," +
                Double.toString(shift).replace(',', '.')+");";
    }
}
